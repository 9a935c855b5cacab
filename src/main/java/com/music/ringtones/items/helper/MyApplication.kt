/*
 * Keeps the running Application in a static field so that code without a Context can reach the
 * preferences, the connectivity state and the ad extras through getInstance.
 */
package com.music.ringtones.items.helper

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The field is set here, so getInstance works only after onCreate has run; before that,
        // the !! throws NullPointerException.
        instance = this
    }

    /** The default shared preferences, which the settings screen writes too. */
    fun getPreferences(): SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(this)

    fun isOnline(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false both when there is no active network and when one exists but is not
        // connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Extras handed to the ad network with every ad request. */
    fun getAdConfig(): Bundle = Bundle()

    companion object {
        private var instance: MyApplication? = null

        fun getInstance(): MyApplication = instance!!
    }
}
