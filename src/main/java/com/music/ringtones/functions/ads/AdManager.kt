/*
 * Selects ad units from a loaded list by placement key and classifies them by format. Each pick
 * returns the first ad whose placement matches exactly, or null when none matches, so with
 * duplicate placements the earliest entry wins.
 */
package com.music.ringtones.functions.ads

/** Picks the ad units by their placement in the ad ids data, and tells their formats apart. */
object AdManager {

    enum class Action { Reload }

    /** Every n-th row of the main list is an ad slot. */
    @JvmStatic
    fun getAdInterval() = 4

    private fun pick(ads: List<AdItem>, placement: String) = ads.firstOrNull { it.getPlacement() == placement }

    /** The full-screen unit that is shown on leaving the main list. */
    @JvmStatic
    fun pickListAdUnit(ads: List<AdItem>) = pick(ads, "list_unit")

    @JvmStatic
    fun pickBannerAdUnit(ads: List<AdItem>) = pick(ads, "banner_unit")

    /** The banner at the bottom of the main screen. */
    @JvmStatic
    fun pickBannerAd(ads: List<AdItem>) = pick(ads, "banner")

    @JvmStatic
    fun pickExitAd(ads: List<AdItem>) = pick(ads, "exit")

    @JvmStatic
    fun pickListAd(ads: List<AdItem>) = pick(ads, "list")

    /**
     * The format checks are exact string matches. Any other format counts as neither banner nor
     * list.
     */
    @JvmStatic
    fun isBannerAd(ad: AdItem) = ad.getFormat() == "banner"

    @JvmStatic
    fun isListAd(ad: AdItem) = ad.getFormat() == "native"
}
