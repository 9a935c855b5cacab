/*
 * Carries one promoted app's package name, title and store address, plus an installed flag that
 * stays false until setInstalled changes it.
 */
package com.music.ringtones.items.pojo

/** A promoted app from the apps table. */
class AppItem(private val packageName: String?, private val title: String, private val storeUrl: String?) {
    private var installed = false

    fun getPackageName() = packageName
    fun getTitle() = title
    fun getStoreUrl() = storeUrl
    fun isInstalled() = installed
    fun setInstalled(value: Boolean) { installed = value }
}
