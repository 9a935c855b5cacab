/*
 * Mutable settings that callers fill through setters before attaching them to an ad item. AdLoader
 * reads showOnLoad and container, and when both are set, a loaded ad replaces whatever the
 * container holds.
 */
package com.music.ringtones.functions.ads

import android.os.Bundle
import android.view.ViewGroup

/** How an ad item is loaded: with which config, and whether it shows itself in the container once loaded. */
class AdRequest {
    private var action: AdManager.Action? = null
    private var adConfig: Bundle? = null
    private var autoReload = false
    private var showOnLoad = false
    private var container: ViewGroup? = null

    fun setAction(value: AdManager.Action) { action = value }
    fun setAdConfig(value: Bundle?) { adConfig = value }
    fun setAutoReload(value: Boolean) { autoReload = value }
    fun isShowOnLoad() = showOnLoad
    fun setShowOnLoad(value: Boolean) { showOnLoad = value }
    fun getContainer() = container
    fun setContainer(value: ViewGroup?) { container = value }
}
