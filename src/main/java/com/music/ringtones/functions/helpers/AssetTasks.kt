/*
 * Runs the queued work items synchronously. Runner posts JSON over HTTP, while AppsTask and
 * AdsTask refill a table from a bundled asset. A caller builds a Task, sets its fields and
 * callback, and passes it to one runner's execute. Every path ends in Task.finish, which hands
 * back the success flag and the stored action. A table refill reads the asset into rows, replaces
 * the table in one transaction and then records a stamp in preferences.
 */
package com.music.ringtones.functions.helpers

import android.content.ContentValues
import android.content.Context
import com.music.ringtones.functions.database.AppDatabase
import com.music.ringtones.items.helper.MyApplication
import common.PrefsHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Work for the queued actions. Each task runs on the calling thread and then calls its callback. */
object AssetTasks {

    class Task {
        private var context: Context? = null
        private var url = ""
        private var params = JSONObject()
        private var callback: ((Boolean, Any?) -> Unit)? = null
        /**
         * Passed through unchanged so the callback can tell which queued action finished.
         */
        private var action: Any? = null

        fun getContext() = context
        fun setContext(value: Context) { context = value }
        fun getUrl() = url
        fun setUrl(value: String) { url = value }
        fun getParams() = params
        fun setParams(value: JSONObject) { params = value }
        fun setCallback(value: (Boolean, Any?) -> Unit) { callback = value }
        fun setAction(value: Any?) { action = value }

        /** Hands the result and the task's action to the callback. */
        fun finish(success: Boolean) {
            // With no callback set, the result is dropped.
            callback?.invoke(success, action)
        }
    }

    /** Posts the task's params as JSON to its url; success is a 2xx answer. */
    class Runner {
        fun execute(task: Task) {
            // The request runs on the caller's thread and can block up to both 10-second timeouts,
            // so it must not run on Android's main thread.
            val success = try {
                val connection = URL(task.getUrl()).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(task.getParams().toString().toByteArray()) }
                // Reading responseCode sends the request and waits for the answer. Any 2xx code,
                // for example 201, counts as success.
                connection.responseCode in 200..299
            } catch (e: IOException) {
                // Timeouts, unreachable hosts and a malformed url all end here, since
                // MalformedURLException is an IOException.
                false
            }
            task.finish(success)
        }
    }

    class AppsTask {
        /**
         * The context must be set on the task before execute, or the !! throws.
         */
        fun execute(task: Task) =
            task.finish(reload(task.getContext()!!, "apps.json", "apps", "apps_json_fetched_on", PrefsHelper.assetsVersion()))
    }

    class AdsTask {
        fun execute(task: Task) = task.finish(loadAdIds(task.getContext()!!, PrefsHelper.assetsVersion()))
    }

    /** Loads the bundled ad units into the ads table and stamps ad_ids_json_fetched_on. */
    @JvmStatic
    fun loadAdIds(context: Context, lastModified: Long) =
        reload(context, "ad_ids.json", "ads", "ad_ids_json_fetched_on", lastModified)

    /**
     * Any exception, from a missing asset or bad JSON to a database error, yields false. The stamp
     * is written only after the table has been replaced.
     */
    private fun reload(context: Context, asset: String, table: String, stampKey: String, stamp: Long): Boolean {
        return try {
            val storage = AppDatabase(context)
            storage.replaceAll(table, readRows(context, asset))
            storage.close()
            MyApplication.getInstance().getPreferences()!!.edit().putLong(stampKey, stamp).apply()
            true
        } catch (e: Exception) {
            false
        }
    }

    /** The rows of a bundled JSON array of objects, whose keys are the table's columns. */
    @JvmStatic
    fun readRows(context: Context, asset: String): List<ContentValues> {
        // The whole asset is read into memory. Its top level must be a JSON array of objects, or
        // JSONArray or getJSONObject throws.
        val array = JSONArray(context.assets.open(asset).bufferedReader().use { it.readText() })
        return (0 until array.length()).map { i ->
            val row = array.getJSONObject(i)
            val values = ContentValues()
            // Every value is stored as a string, so a number such as 1 goes in as "1" and relies
            // on SQLite's column affinity. A key with no matching column makes that row's insert
            // fail.
            row.keys().forEach { values.put(it, row.getString(it)) }
            values
        }
    }
}
