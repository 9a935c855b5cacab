/*
 * Names each kind of queued action with the integer stored for it and whether running it needs a
 * network connection.
 */
package com.music.ringtones.functions.notifications

object NotificationTypes {

    /** What a queued action does; code is what the actions table stores. */
    enum class NotificationKind(private val code: Int, private val network: Boolean) {
        SaveToken(1, true),
        Revert(2, true),
        Subscribe(3, true),
        UpdateApps(4, false),
        UpdateAds(5, false),
        ResetData(6, false),
        DisplayNewNotifications(7, false);

        fun code() = code

        fun needsNetwork() = network

        companion object {
            /**
             * Maps a stored code back to its kind; a code that no kind has makes first throw
             * NoSuchElementException.
             */
            @JvmStatic
            fun of(code: Int) = values().first { it.code == code }
        }
    }
}
