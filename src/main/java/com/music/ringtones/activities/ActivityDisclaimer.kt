/*
 * Shows the bundled disclaimer text as a plain text screen under the disclaimer title, using the
 * shared showText helper.
 */
package com.music.ringtones.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import digital.ringtones.free.download.com.R

class ActivityDisclaimer : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showText(R.string.disclaimer, getString(R.string.disclaimer_text))
    }
}
