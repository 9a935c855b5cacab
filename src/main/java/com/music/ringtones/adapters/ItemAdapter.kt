/*
 * Binds the main list's mixed rows to two layouts chosen by the item type's ordinal: ringtone rows
 * and ad slots. Click listeners are attached once per holder and look up the item at the holder's
 * current adapter position, so they stay correct after rows move. updateItems swaps the whole
 * backing list and redraws every row.
 */
package com.music.ringtones.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.music.ringtones.items.pojo.ListItem
import com.music.ringtones.items.pojo.RingtoneItem
import common.PrefsHelper
import digital.ringtones.free.download.com.R

/** The main list: ringtone rows, and ad rows showing a promoted app or the ad loaded into the slot. */
class ItemAdapter(
    private val context: Context,
    private var items: ArrayList<ListItem>,
    private val listener: AdapterCallbacks.Listener
) : RecyclerView.Adapter<ItemAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun updateItems(list: ArrayList<ListItem>) {
        /**
         * The adapter keeps the caller's list reference itself rather than a copy.
         */
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The enum ordinal serves as the view type, which onCreateViewHolder compares with the ad
     * ordinal to pick a layout.
     */
    override fun getItemViewType(position: Int) = items[position].getType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == PrefsHelper.ItemType.ad.ordinal) R.layout.row_ad else R.layout.row_ringtone
        val holder = Holder(LayoutInflater.from(context).inflate(layout, parent, false))
        holder.itemView.setOnClickListener {
            // The position is NO_POSITION for a holder whose row was just removed and not yet laid
            // out again. Taps on such a holder are dropped.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(it, position, items[position])
        }
        // Ad rows may lack a bookmark_view, so only rows that have one get the bookmark listener.
        holder.itemView.findViewById<View>(R.id.bookmark_view)?.setOnClickListener {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) listener.onBookmarkClick(it, position, items[position])
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        val title = view.findViewById<TextView>(R.id.row_title)
        // Rows whose content is a RingtoneItem are bound as ringtones and return early. Every
        // other row is treated as an ad slot.
        val ringtone = item.getContent() as? RingtoneItem
        if (ringtone != null) {
            title.text = ringtone.getTitle()
            view.findViewById<TextView>(R.id.row_subtitle).text = ringtone.getSubtitle()
            // Status 1 shows the marker that ActivityPlay sets after making this sound the phone's
            // ringtone. Bookmark 0 shows the empty bookmark icon.
            view.findViewById<View>(R.id.row_status).visibility = if (ringtone.getStatus() == 1) View.VISIBLE else View.GONE
            val icon = if (ringtone.getBookmark() == 0) R.mipmap.bookmark_blue else R.mipmap.bookmarked_blue
            view.findViewById<ImageView>(R.id.bookmark_view).setImageResource(icon)
            return
        }
        // The cast requires the ad layout's root to be a ViewGroup.
        val slot = view as ViewGroup
        val app = item.getApp()
        val action = view.findViewById<TextView>(R.id.ad_action)
        // The slot keeps its title and action; anything after them is a previously bound ad.
        slot.removeViews(2, slot.childCount - 2)
        title.text = app?.getTitle() ?: ""
        // With no promoted app, the title is blank and the action button is hidden.
        action.visibility = if (app != null) View.VISIBLE else View.GONE
        // An installed app is offered as open, any other app as install.
        action.setText(if (app?.isInstalled() == true) R.string.open else R.string.install)
        val ad = item.getContent() as? View
        // A network ad is shown only when no app is promoted. It is first detached from any parent
        // it had, because a view can have only one parent and a recycled slot may have held it
        // before.
        if (app == null && ad != null) {
            (ad.parent as? ViewGroup)?.removeView(ad)
            slot.addView(ad)
        }
    }
}
