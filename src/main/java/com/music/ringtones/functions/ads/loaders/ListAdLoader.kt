package com.music.ringtones.functions.ads.loaders

/** Fills list slots with native-format ads. */
object ListAdLoader : SlotAdLoader()
