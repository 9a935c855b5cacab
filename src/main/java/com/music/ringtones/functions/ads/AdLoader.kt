package com.music.ringtones.functions.ads

import adnetwork.StandInAd
import android.content.Context
import android.support.v7.widget.RecyclerView
import com.music.ringtones.items.pojo.ListItem

/** Loads ads through the ad network. A prepared item holds its network ad as its content. */
object AdLoader {

    @JvmStatic
    fun prepare(context: Context, item: ListItem) {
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

    /**
     * Loads one ad of the unit for each given row that shows no promoted app, puts it into that row
     * and reports the row's index once it is there.
     */
    @JvmStatic
    fun fill(
        context: Context, adapter: RecyclerView.Adapter<*>, rows: List<ListItem>, positions: List<Int>,
        unit: AdItem, filled: (Int) -> Unit
    ) {
        for (pos in positions) {
            if (rows[pos].getApp() != null) {
                continue
            }
            StandInAd(context, unit.getUnitId()).load {
                rows[pos].setContent(it.getView())
                rows[pos].setLoaded(true)
                adapter.notifyItemChanged(pos)
                filled(pos)
            }
        }
    }
}
