/*
 * Immutable value holding an ad's unit id, placement and format. AdManager selects ads by
 * placement and classifies them by format.
 */
package com.music.ringtones.functions.ads

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One ad unit as the bundled ad ids and the ads table hold it. */
@Parcelize
class AdItem(private val unitId: String, private val placement: String, private val format: String) : Parcelable {
    fun getUnitId() = unitId
    fun getPlacement() = placement
    fun getFormat() = format
}
