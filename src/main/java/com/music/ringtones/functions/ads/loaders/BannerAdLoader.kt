package com.music.ringtones.functions.ads.loaders

import android.content.Context
import android.os.Bundle
import com.music.ringtones.adapters.ItemAdapter
import com.music.ringtones.functions.ads.AdItem
import com.music.ringtones.functions.ads.AdLoader
import com.music.ringtones.items.pojo.ListItem

/** Fills list slots with banner-format ads. */
object BannerAdLoader {
    @JvmStatic
    fun loadAds(
        count: Int, context: Context, adapter: ItemAdapter, rows: List<ListItem>, positions: List<Int>,
        unit: AdItem, adConfig: Bundle?, filled: (Int) -> Unit
    ) = AdLoader.fill(context, adapter, rows, positions.take(count), unit, filled)
}
