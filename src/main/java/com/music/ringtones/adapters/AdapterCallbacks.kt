/*
 * Callbacks through which ItemAdapter reports row taps and bookmark taps, with the position and
 * the item.
 */
package com.music.ringtones.adapters

import android.view.View
import com.music.ringtones.items.pojo.ListItem

interface AdapterCallbacks {
    interface Listener {
        fun onBookmarkClick(view: View, position: Int, content: ListItem)

        fun onItemClick(view: View, position: Int, content: ListItem)
    }
}
