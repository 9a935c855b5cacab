/*
 * Lets the user pick the interface language and tells the caller whether it changed. Each row
 * names its language in that language's own locale, and a tapped row's index picks the same entry
 * of the languages list.
 */
package com.music.ringtones.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.music.ringtones.items.helper.MyApplication
import common.PrefsHelper
import digital.ringtones.free.download.com.R
import java.util.Locale

/** Lists the languages the app has strings for; choosing another one saves it and asks main to restart. */
class ActivityLanguage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val languages = PrefsHelper.uiLanguages()
        showList(R.string.language, languages.map { Locale(it).getDisplayLanguage(Locale(it)) }) { choose(languages[it]) }
    }

    private fun choose(language: String) {
        val prefs = MyApplication.getInstance().getPreferences()!!
        if (language != PrefsHelper.getUiLanguage(prefs, "")) {
            // The UI and the content language both take the new value. Picking the current
            // language writes nothing and sets no result.
            prefs.edit().putString("language_ui", language).putString("language_content", language).apply()
            setResult(RESULT_OK, Intent().putExtra("languageChanged", true))
        }
        finish()
    }
}
