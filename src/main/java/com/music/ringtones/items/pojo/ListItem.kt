/*
 * Holds the state of one list row. Its type decides whether the content or the ad fields matter,
 * and the requested and loaded flags track an ad slot's request once one is attached.
 */
package com.music.ringtones.items.pojo

import com.music.ringtones.functions.ads.AdItem
import com.music.ringtones.functions.ads.AdRequest
import common.PrefsHelper

/**
 * One row of the main list: a ringtone (content) or an ad slot, which shows a promoted app or the
 * ad loaded into it (held as content).
 */
class ListItem {
    /**
     * A new row is a ringtone row until setType marks it as an ad slot.
     */
    private var type = PrefsHelper.ItemType.content
    private var content: Any? = null
    private var app: AppItem? = null
    private var adUnit: AdItem? = null
    private var adRequest: AdRequest? = null
    private var requested = false
    private var loaded = false

    fun getType() = type
    fun setType(value: PrefsHelper.ItemType) { type = value }
    fun getContent() = content
    fun setContent(value: Any?) { content = value }
    fun getApp() = app
    fun setApp(value: AppItem?) { app = value }
    fun getAdUnit() = adUnit
    fun setAdUnit(value: AdItem?) { adUnit = value }
    fun getAdRequest() = adRequest
    fun setAdRequest(value: AdRequest?) { adRequest = value }

    /** Null until an ad request is set. */
    fun isRequested(): Boolean? = if (adRequest == null) null else requested
    /**
     * The flag may be set before any request exists, but isRequested reports it only once
     * setAdRequest has given a non-null request.
     */
    fun setRequested(value: Boolean) { requested = value }
    fun isLoaded() = loaded
    fun setLoaded(value: Boolean) { loaded = value }
}
