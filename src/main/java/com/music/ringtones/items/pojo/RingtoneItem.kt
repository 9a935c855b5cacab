/*
 * Carries one ringtone, and generated code writes it to a Parcel and reads it back. Id, title,
 * subtitle and sound are fixed at construction, while bookmark and status have setters.
 */
package com.music.ringtones.items.pojo

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One ringtone: sound is the file name under assets/sounds; status 1 = set as the phone's ringtone. */
@Parcelize
class RingtoneItem(
    private var id: Int = 0,
    private var title: String = "",
    private var subtitle: String = "",
    private var sound: String = "",
    private var bookmark: Int = 0,
    private var status: Int = 0
) : Parcelable {
    fun getId() = id
    fun getTitle() = title
    fun getSubtitle() = subtitle
    fun getSound() = sound
    fun getBookmark() = bookmark
    fun setBookmark(value: Int) { bookmark = value }
    fun getStatus() = status
    fun setStatus(value: Int) { status = value }
}
