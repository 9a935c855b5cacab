/*
 * Shows the promoted apps stored in the local database and opens the one the user taps. The tapped
 * row's index looks up the same app in the apps list, and that app's package name drives open.
 */
package com.music.ringtones.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.music.ringtones.functions.database.AppDatabase
import digital.ringtones.free.download.com.R

/** Lists the promoted apps; a tap opens the app when installed, else its store page. */
class ActivityMoreApps : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val apps = AppDatabase(this).getApps(packageName, "", "")
        showList(R.string.more_apps, apps.map { it.getTitle() }) { open(apps[it].getPackageName() ?: "") }
    }

    private fun open(pkg: String) {
        val launch = packageManager.getLaunchIntentForPackage(pkg)
        if (launch != null) {
            startActivity(launch)
            return
        }
        // With no launch intent the app is not installed on this device. The market: link opens a
        // store app, and when no activity handles it the same page opens as a web link.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
        }
    }
}
