/*
 * Handles the push service's two callbacks and stores everything locally. A new token is saved in
 * preferences and queues two follow-up actions. Each message adds a notification row, may queue an
 * action, increments the new-message counter and broadcasts to this app only.
 */
package com.music.ringtones.functions.notifications

import android.content.ContentValues
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.music.ringtones.functions.database.AppDatabase
import com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind
import com.music.ringtones.items.helper.MyApplication
import common.PrefsHelper

/**
 * Receives the push token and messages. A message's data holds title, message, and optionally the
 * action to queue (a NotificationKind name) with its url.
 */
class AppMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        MyApplication.getInstance().getPreferences()!!.edit().putString("notification_token", token).apply()
        val storage = AppDatabase(this)
        // Both actions carry no url. The token itself is kept only in preferences.
        storage.addAction(NotificationKind.SaveToken, "")
        storage.addAction(NotificationKind.Subscribe, "")
        storage.close()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.getData()
        val storage = AppDatabase(this)
        val values = ContentValues()
        values.put("title", data["title"] ?: "")
        values.put("message", data["message"] ?: "")
        storage.insert("notifications", values)
        // The action name must equal a NotificationKind constant exactly. An unknown or missing
        // name queues nothing.
        val kind = NotificationKind.values().firstOrNull { it.name == data["action"] }
        if (kind != null) {
            storage.addAction(kind, data["url"] ?: "")
        }
        storage.close()
        val prefs = MyApplication.getInstance().getPreferences()!!
        // Read-modify-write of the counter, which ActivityNotifications resets to 0.
        prefs.edit().putInt("new_notifications", PrefsHelper.getInt(prefs, "new_notifications", 0) + 1).apply()
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(Intent("new_notification_message_received").setPackage(packageName))
    }
}
