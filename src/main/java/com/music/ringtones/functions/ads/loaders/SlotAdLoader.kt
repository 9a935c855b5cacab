/*
 * Base for the slot loaders, which inherit loadAds unchanged.
 */
package com.music.ringtones.functions.ads.loaders

import adnetwork.StandInAd
import android.content.Context
import android.os.Bundle
import com.music.ringtones.adapters.ItemAdapter
import com.music.ringtones.functions.ads.AdItem
import com.music.ringtones.items.pojo.ListItem

/**
 * Loads one ad of the unit for each of the first count given rows that shows no promoted app, puts
 * it into that row and reports the row's index once it is there.
 */
abstract class SlotAdLoader {
    fun loadAds(
        count: Int, context: Context, adapter: ItemAdapter, rows: List<ListItem>, positions: List<Int>,
        unit: AdItem, adConfig: Bundle?, filled: (Int) -> Unit
    ) {
        // count caps how many positions are looked at, not how many ads load, and skipped app rows
        // still use up the quota. Example: count 3 with positions 4, 8 and 12, where row 8 shows
        // an app, starts two requests.
        for (pos in positions.take(count)) {
            if (rows[pos].getApp() != null) {
                continue
            }
            // Each row gets its own ad instance. When it loads, its view becomes the row's
            // content, which ItemAdapter then places into the slot.
            StandInAd(context, unit.getUnitId()).load {
                rows[pos].setContent(it.getView())
                rows[pos].setLoaded(true)
                adapter.notifyItemChanged(pos)
                filled(pos)
            }
        }
    }
}
