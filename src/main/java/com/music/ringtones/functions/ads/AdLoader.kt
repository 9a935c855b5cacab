/*
 * Moves a single ad item through prepare, load and show, keeping the state flags on the ListItem
 * itself. prepare must run first, because load returns without doing anything unless the content
 * is already a StandInAd. show requires isLoaded, which is set only by load's callback.
 */
package com.music.ringtones.functions.ads

import adnetwork.StandInAd
import android.content.Context
import com.music.ringtones.items.pojo.ListItem

/** Loads ads through the ad network. A prepared item holds its network ad as its content. */
object AdLoader {

    @JvmStatic
    fun prepare(context: Context, item: ListItem) {
        // The item must already have an ad unit, or the !! throws.
        item.setContent(StandInAd(context, item.getAdUnit()!!.getUnitId()))
    }

    /** Requests the ad once; with show-on-load it shows in the request's container when it arrives. */
    @JvmStatic
    fun load(item: ListItem) {
        val ad = item.getContent() as? StandInAd ?: return
        item.setRequested(true)
        ad.load {
            item.setLoaded(true)
            val container = item.getAdRequest()?.getContainer()
            if (item.getAdRequest()?.isShowOnLoad() == true && container != null) {
                container.removeAllViews()
                container.addView(it.getView())
            }
        }
    }

    /** Shows a loaded full-screen ad. */
    @JvmStatic
    fun show(item: ListItem) {
        if (item.isLoaded()) {
            (item.getContent() as StandInAd).show()
        }
    }
}
