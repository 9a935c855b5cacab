/*
 * Read-only record of one queued row: its id, which is the key deleteAction takes, its kind and
 * its url.
 */
package com.music.ringtones.functions.notifications

import com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind

/** A queued action from the actions table. */
class NotificationAction(private val id: Int, private val kind: NotificationKind, private val url: String) {
    fun getId() = id
    fun getKind() = kind
    fun getUrl() = url
}
