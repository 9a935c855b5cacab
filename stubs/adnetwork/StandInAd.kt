/*
 * Stand-in for the outside ad network, which no registry serves. It serves a plain placeholder
 * for any unit: an amber block with the word Ad and the unit id, delivered later on the main
 * looper as a network answer would be, and the same block full screen, closed by back.
 */
package adnetwork

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

class StandInAd(private val context: Context, private val unitId: String) {
    private var view: View? = null

    fun getView() = view

    fun load(onLoaded: (StandInAd) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            view = placeholder()
            onLoaded(this)
        }
    }

    fun show() {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(placeholder())
        dialog.show()
    }

    private fun placeholder(): TextView {
        val text = TextView(context)
        text.text = "Ad · $unitId"
        text.setBackgroundColor(Color.rgb(255, 193, 7))
        text.setTextColor(Color.BLACK)
        text.setPadding(24, 24, 24, 24)
        return text
    }
}
