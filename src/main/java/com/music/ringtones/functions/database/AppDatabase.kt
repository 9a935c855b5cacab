/*
 * Wraps one SQLite file with five flat tables, all created on first open. Reads go through query
 * and rows, which build a list from every cursor row and then close the cursor. Reads take columns
 * by position, so the column order in onCreate must match each constructor call. Writes use
 * writableDatabase directly, and replaceAll swaps a table's whole contents in one transaction.
 */
package com.music.ringtones.functions.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.music.ringtones.functions.ads.AdItem
import com.music.ringtones.functions.notifications.NotificationAction
import com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind
import com.music.ringtones.items.pojo.AppItem
import com.music.ringtones.items.pojo.NotificationItem
import com.music.ringtones.items.pojo.RingtoneItem
import common.PrefsHelper

/** The app's storage: ringtones, promoted apps, ad units, queued notification actions and notifications. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "ringtones.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // getRingtones reads the columns in this order: id, title, subtitle, sound, bookmark,
        // status. Bookmark and status default to 0, so seeded rows start unbookmarked and unset.
        db.execSQL(
            "CREATE TABLE ringtones (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle TEXT, sound TEXT, " +
                "${DatabaseColumns.bookmarkColumn()} INTEGER DEFAULT 0, ${DatabaseColumns.statusColumn()} INTEGER DEFAULT 0)"
        )
        // package is the primary key, so an insert that repeats a package is rejected.
        db.execSQL("CREATE TABLE apps (package TEXT PRIMARY KEY, title TEXT, store_url TEXT)")
        // The ads table has no key, so duplicate rows are kept, and AdManager's picks then take
        // the first of them.
        db.execSQL("CREATE TABLE ads (unit TEXT, placement TEXT, format TEXT)")
        // kind stores NotificationKind's code, which is mapped back through NotificationKind.of on
        // read.
        db.execSQL("CREATE TABLE actions (id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER, url TEXT)")
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun getRingtones(filter: PrefsHelper.Filter, query: String): ArrayList<RingtoneItem> {
        val like = "%$query%"
        // The when is used as an expression over Filter, so any new filter value needs its own
        // branch here.
        val cursor = when (filter) {
            PrefsHelper.Filter.content -> query("ringtones", null, null)
            // Only rows whose bookmark equals 1 are returned.
            PrefsHelper.Filter.bookmarks -> query("ringtones", "${DatabaseColumns.bookmarkColumn()} = 1", null)
            PrefsHelper.Filter.search -> query("ringtones", "title LIKE ? OR subtitle LIKE ?", arrayOf(like, like))
        }
        return rows(cursor) {
            // The indices follow the column order from onCreate.
            RingtoneItem(it.getInt(0), it.getString(1), it.getString(2), it.getString(3), it.getInt(4), it.getInt(5))
        }
    }

    /** Returns the number of rows changed. */
    fun updateRingtone(id: Int, values: ContentValues): Int =
        writableDatabase.update("ringtones", values, "id = ?", arrayOf(id.toString()))

    /** The promoted apps other than ownPackage; where and orderBy are SQL clauses appended as given. */
    fun getApps(ownPackage: String, where: String, orderBy: String): ArrayList<AppItem> =
        rows(readableDatabase.rawQuery("SELECT package, title, store_url FROM apps WHERE package != ?$where$orderBy", arrayOf(ownPackage))) {
            AppItem(it.getString(0), it.getString(1), it.getString(2))
        }

    /**
     * The cursor positions are unit, placement and format, in the order AdItem's constructor takes
     * them.
     */
    fun getAds(): ArrayList<AdItem> = rows(query("ads", null, null)) { AdItem(it.getString(0), it.getString(1), it.getString(2)) }

    fun getActions(): ArrayList<NotificationAction> = rows(query("actions", null, null)) {
        // A null url becomes an empty string, because NotificationAction holds a non-null url.
        NotificationAction(it.getInt(0), NotificationKind.of(it.getInt(1)), it.getString(2) ?: "")
    }

    /**
     * Each call adds a new row with a fresh id, so the same action queued twice is stored twice.
     */
    fun addAction(kind: NotificationKind, url: String) {
        val values = ContentValues()
        values.put("kind", kind.code())
        values.put("url", url)
        insert("actions", values)
    }

    /**
     * Both deletes return the number of rows removed.
     */
    fun deleteAction(id: Int) = writableDatabase.delete("actions", "id = ?", arrayOf(id.toString()))

    /**
     * Takes the raw code that NotificationKind.code produces.
     */
    fun deleteActionsOfKind(code: Int) = writableDatabase.delete("actions", "kind = ?", arrayOf(code.toString()))

    /** Newest first. */
    fun getNotifications(): ArrayList<NotificationItem> = rows(query("notifications", null, null, "id DESC")) {
        NotificationItem(it.getInt(0), it.getString(1), it.getString(2))
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    fun insert(table: String, values: ContentValues) = writableDatabase.insert(table, null, values)

    /** Replaces every row of the table in one transaction. */
    fun replaceAll(table: String, rows: List<ContentValues>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete(table, null, null)
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // that row is skipped and the rest still commit.
            rows.forEach { db.insert(table, null, it) }
            // Reached only when the loop completes. endTransaction without this mark rolls back,
            // so an exception leaves the old rows in place.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A null column list selects every column in table order.
     */
    private fun query(table: String, where: String?, args: Array<String>?, orderBy: String? = null): Cursor =
        readableDatabase.query(table, null, where, args, null, null, orderBy)

    private fun <T> rows(cursor: Cursor, make: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        // use closes the cursor even if make throws.
        cursor.use { while (it.moveToNext()) list.add(make(it)) }
        return list
    }
}
