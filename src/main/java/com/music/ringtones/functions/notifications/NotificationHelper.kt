/*
 * Builds the JSON bodies for token requests and posts local notifications. showNotifications makes
 * sure the channel exists and then posts one notification per item, all sharing a single tap
 * intent that opens the notifications screen.
 */
package com.music.ringtones.functions.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.music.ringtones.activities.ActivityNotifications
import com.music.ringtones.items.pojo.NotificationItem
import common.PrefsHelper
import digital.ringtones.free.download.com.R
import org.json.JSONObject

object NotificationHelper {

    private const val CHANNEL = "notifications"

    /**
     * The two payloads differ only in their action value.
     */
    @JvmStatic
    fun buildTokenPayload(token: String): JSONObject = JSONObject().put("action", "save_token").put("token", token)

    @JvmStatic
    fun buildRevertPayload(token: String): JSONObject = JSONObject().put("action", "revert").put("token", token)

    /** Posts one system notification per stored notification; each opens the notifications screen. */
    @JvmStatic
    fun showNotifications(context: Context, list: List<NotificationItem>) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 (O). On older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notifications)
            // Creating a channel that already exists changes nothing, so this can run on every
            // call.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val intent = Intent(context, ActivityNotifications::class.java)
            .putExtra("source", PrefsHelper.Source.Notification)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 and one intent give every notification the same pending intent, so any
        // tap opens the same screen.
        val open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        for (item in list) {
            val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(item.getTitle())
                .setContentText(item.getMessage())
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            // The notification id is the item's database id, so posting the same item again
            // replaces its earlier notification instead of adding another.
            manager.notify(item.getId(), notification)
        }
    }
}
