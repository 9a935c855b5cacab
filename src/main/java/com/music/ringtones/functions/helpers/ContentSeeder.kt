/*
 * Refills ringtones, then apps, each in its own transaction. If the apps step throws, the new
 * ringtones stay committed.
 */
package com.music.ringtones.functions.helpers

import android.content.Context
import com.music.ringtones.functions.database.AppDatabase

/** Fills the ringtones and the promoted apps from the data bundled under assets. */
object ContentSeeder {
    @JvmStatic
    fun seed(context: Context, storage: AppDatabase) {
        storage.replaceAll("ringtones", AssetTasks.readRows(context, "ringtones.json"))
        storage.replaceAll("apps", AssetTasks.readRows(context, "apps.json"))
    }
}
