/*
 * Plays one ringtone from the list it receives, lets the user bookmark it or make it the phone's
 * ringtone, and hands the changes back on finish. Sounds come from bundled assets. For playback
 * they are copied into the cache directory, and for the system ringtone into a new MediaStore
 * audio entry. Every change goes through store, which writes the database first and only then
 * updates the item, its BookmarkChange slot and the positions list that finish returns.
 */
package com.music.ringtones.activities

import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.music.ringtones.functions.database.AppDatabase
import com.music.ringtones.functions.database.DatabaseColumns
import com.music.ringtones.items.pojo.BookmarkChange
import com.music.ringtones.items.pojo.RingtoneItem
import digital.ringtones.free.download.com.R
import java.io.File

/**
 * Plays one ringtone of the given list, toggles its bookmark and sets it as the phone's ringtone.
 * Returns the indices it changed ("positions") and one BookmarkChange per given ringtone ("list").
 */
class ActivityPlay : AppCompatActivity() {

    /**
     * The ringtones passed in the intent. Only the entry at position is shown and changed here.
     */
    private var list = ArrayList<RingtoneItem>()
    /**
     * Holds one entry per element of list, at the same index, so the caller can read a change by
     * index even for rows that were never touched.
     */
    private var changes = ArrayList<BookmarkChange>()
    /**
     * Holds the indices changed here, each at most once, in the order of their first change.
     */
    private val positions = ArrayList<Int>()
    private var position = 0
    /**
     * Non-null exactly while a sound is playing. togglePlay reads it to choose between starting
     * and stopping.
     */
    private var player: MediaPlayer? = null
    private var storage: AppDatabase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)
        storage = AppDatabase(this)
        // Precondition: the caller must pass a non-empty list and a valid position, because
        // list[position] is read right away.
        list = intent.getParcelableArrayListExtra("list") ?: ArrayList()
        position = intent.getIntExtra("position", 0)
        // Built before any change so that changes has the same size as list.
        changes = ArrayList(list.map { BookmarkChange() })
        val ringtone = list[position]
        findViewById<TextView>(R.id.row_title).text = ringtone.getTitle()
        findViewById<TextView>(R.id.row_subtitle).text = ringtone.getSubtitle()
        showBookmark()
        val play = findViewById<Button>(R.id.play_button)
        play.setOnClickListener { togglePlay(play) }
        findViewById<ImageView>(R.id.bookmark_view).setOnClickListener { toggleBookmark() }
        findViewById<Button>(R.id.set_ringtone_button).setOnClickListener { setRingtone() }
    }

    private fun showBookmark() {
        val icon = if (list[position].getBookmark() == 0) R.mipmap.bookmark_blue else R.mipmap.bookmarked_blue
        findViewById<ImageView>(R.id.bookmark_view).setImageResource(icon)
    }

    private fun togglePlay(button: Button) {
        if (player != null) {
            stopPlaying(button)
            return
        }
        // The asset is copied to a cache file on every start, overwriting any earlier copy of the
        // same sound. MediaPlayer then reads from that file path.
        val file = File(cacheDir, list[position].getSound())
        assets.open("sounds/" + list[position].getSound()).use { input -> file.outputStream().use { input.copyTo(it) } }
        val media = MediaPlayer()
        media.setDataSource(file.path)
        // When the sound ends on its own, the player is released and the button is reset, so the
        // next tap starts playback instead of stopping it.
        media.setOnCompletionListener { stopPlaying(button) }
        // prepare is synchronous and blocks until the file is ready to play.
        media.prepare()
        media.start()
        player = media
        button.setText(R.string.stop)
    }

    private fun stopPlaying(button: Button) {
        // Releasing frees the player's resources. Clearing the field marks that nothing is
        // playing.
        player?.release()
        player = null
        button.setText(R.string.play)
    }

    /** Stores the new value of a ringtone column and records it as this index's change. */
    private fun store(column: String, value: Int) {
        val values = ContentValues()
        values.put(column, value)
        // An update that changes zero rows returns here, leaving the item, changes and positions
        // untouched, so the screen shows only values the database holds.
        if ((storage?.updateRingtone(list[position].getId(), values) ?: 0) <= 0) {
            return
        }
        // Any column other than bookmark is treated as status. The only callers pass one of these
        // two columns.
        if (column == DatabaseColumns.bookmarkColumn()) {
            list[position].setBookmark(value)
            changes[position].setBookmark(value)
        } else {
            list[position].setStatus(value)
            changes[position].setStatus(value)
        }
        // Example: bookmarking and then unbookmarking the same row leaves one entry in positions,
        // and changes then holds the last value, 0.
        if (!positions.contains(position)) {
            positions.add(position)
        }
    }

    private fun toggleBookmark() {
        // Flips 0 to 1 and any other value to 0. showBookmark then redraws from the updated item.
        store(DatabaseColumns.bookmarkColumn(), if (list[position].getBookmark() == 0) 1 else 0)
        showBookmark()
    }

    /** Writing the system ringtone needs the user's grant first; without it the grant screen opens. */
    private fun setRingtone() {
        if (!Settings.System.canWrite(this)) {
            startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")))
            return
        }
        val ringtone = list[position]
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtone.getSound())
        values.put(MediaStore.MediaColumns.TITLE, ringtone.getTitle())
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav")
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        // The row is inserted first to get a uri. If the insert yields null, nothing is written
        // and the status stays unchanged.
        val uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // The asset's bytes are streamed into the new media entry before that entry is made the
        // default ringtone.
        contentResolver.openOutputStream(uri)?.use { out -> assets.open("sounds/" + ringtone.getSound()).use { it.copyTo(out) } }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri)
        // Status 1 makes the main list show this row's row_status marker.
        store(DatabaseColumns.statusColumn(), 1)
    }

    /**
     * Overridden so that every way of leaving, including back, returns positions and changes. The
     * result has to be set before super.finish for the caller to receive it.
     */
    override fun finish() {
        val data = Intent()
        data.putIntegerArrayListExtra("positions", positions)
        data.putParcelableArrayListExtra("list", changes)
        setResult(RESULT_OK, data)
        // Releases a sound that is still playing. The field is left as it is because the activity
        // is ending.
        player?.release()
        super.finish()
    }
}
