/*
 * A text view showing the notifications label, followed by the count when that count is positive.
 * Zero or a negative count shows the bare label.
 */
package com.music.ringtones.functions.notifications

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import digital.ringtones.free.download.com.R

/** The notifications button, showing how many notifications are new. */
class NotificationFABCounter(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        // The label is set at creation, before any count arrives.
        setCount(0)
    }

    fun setCount(count: Int) {
        val label = context.getString(R.string.notifications)
        text = if (count > 0) "$label $count" else label
    }
}
