/*
 * Shows the about screen as plain text: the app name on one line and, below it, the version string
 * filled with the installed package's versionName.
 */
package com.music.ringtones.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import digital.ringtones.free.download.com.R

class ActivityAbout : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        showText(R.string.about, getString(R.string.app_name) + "\n" + getString(R.string.version, version))
    }
}
