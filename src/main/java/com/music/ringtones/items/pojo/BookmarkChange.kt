/*
 * Carries a ringtone's changed bookmark and status through a Parcel; the generated Parcelable code
 * writes both constructor properties and reads them back.
 */
package com.music.ringtones.items.pojo

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** What the player changed on one ringtone; -1 = unchanged. */
@Parcelize
class BookmarkChange(private var bookmark: Int = -1, private var status: Int = -1) : Parcelable {
    fun getBookmark() = bookmark
    fun setBookmark(value: Int) { bookmark = value }
    fun getStatus() = status
    fun setStatus(value: Int) { status = value }
}
