/*
 * Carries one stored push notification's id, title and message.
 */
package com.music.ringtones.items.pojo

/** A received push notification as the notifications table stores it. */
class NotificationItem(private val id: Int, private val title: String, private val message: String) {
    fun getId() = id
    fun getTitle() = title
    fun getMessage() = message
}
