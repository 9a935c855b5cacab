package com.music.ringtones.functions.ads.loaders

/** Fills list slots with banner-format ads. */
object BannerAdLoader : SlotAdLoader()
