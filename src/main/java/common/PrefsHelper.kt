/*
 * Gathers the app's shared enums and small helpers over shared preferences and analytics. Each
 * read takes a SharedPreferences that may be null and falls back to the given default, so callers
 * need no null checks.
 */
package common

import android.content.SharedPreferences
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object PrefsHelper {

    enum class Filter { content, bookmarks, search }

    enum class ItemType { ad, content }

    enum class ShareAction { RateComment, Share }

    enum class Source { App, Notification }

    /** Version of the data bundled under assets; newer than a stored fetch time means reload. */
    private const val ASSETS_VERSION = 20260801L

    /**
     * Returns def both when prefs is null and when the key is absent.
     */
    @JvmStatic
    fun getInt(prefs: SharedPreferences?, key: String, def: Int): Int = prefs?.getInt(key, def) ?: def

    @JvmStatic
    fun getLong(prefs: SharedPreferences?, key: String, def: Long): Long = prefs?.getLong(key, def) ?: def

    @JvmStatic
    fun getBoolean(prefs: SharedPreferences?, key: String, def: Boolean): Boolean = prefs?.getBoolean(key, def) ?: def

    @JvmStatic
    fun isNightMode(prefs: SharedPreferences?): Boolean = getBoolean(prefs, "night_mode", false)

    /** The languages that res/values* holds strings for, the default first. */
    @JvmStatic
    fun uiLanguages(): List<String> = listOf("en", "es")

    /**
     * Content can be chosen from exactly the same languages as the interface.
     */
    @JvmStatic
    fun contentLanguages(): List<String> = uiLanguages()

    /**
     * Reads the stored language code, or def when none is stored.
     */
    @JvmStatic
    fun getUiLanguage(prefs: SharedPreferences?, def: String): String = prefs?.getString("language_ui", null) ?: def

    @JvmStatic
    fun getContentLanguage(prefs: SharedPreferences?, def: String): String =
        prefs?.getString("language_content", null) ?: def

    @JvmStatic
    fun assetsVersion(): Long = ASSETS_VERSION

    /**
     * Logs one analytics event named by tag, with the value under the parameter "value"; nothing
     * is logged when analytics is null.
     */
    @JvmStatic
    fun setAnalyticsTag(analytics: FirebaseAnalytics?, tag: String, value: String) {
        val params = Bundle()
        params.putString("value", value)
        analytics?.logEvent(tag, params)
    }
}
