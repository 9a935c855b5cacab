/*
 * Shows each stored notification as a title line over its message. Opening the screen resets the
 * new_notifications counter that the messaging service increments.
 */
package com.music.ringtones.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.music.ringtones.functions.database.AppDatabase
import com.music.ringtones.items.helper.MyApplication
import digital.ringtones.free.download.com.R

/** Lists the stored notifications, newest first; once seen, none counts as new. */
class ActivityNotifications : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = AppDatabase(this).getNotifications()
        // The null click handler leaves the rows without a tap action.
        showList(R.string.notifications, items.map { it.getTitle() + "\n" + it.getMessage() }, null)
        MyApplication.getInstance().getPreferences()!!.edit().putInt("new_notifications", 0).apply()
    }
}
