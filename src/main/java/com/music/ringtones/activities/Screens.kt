/*
 * Builds the simple screens in code rather than from layouts: either a padded text view or a list
 * with one line per row, each titled from a string resource.
 */
package com.music.ringtones.activities

import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

/** Shows the rows as this screen's list; a tap on a row hands its index to onClick. */
internal fun AppCompatActivity.showList(title: Int, rows: List<String>, onClick: ((Int) -> Unit)?) {
    val list = ListView(this)
    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    // The index passed on is the row's index in rows, which callers map back into their own source
    // list.
    list.setOnItemClickListener { _, _, index, _ -> onClick?.invoke(index) }
    setContentView(list)
    setTitle(title)
}

/** Shows the text as this screen's content. */
internal fun AppCompatActivity.showText(title: Int, text: String) {
    val view = TextView(this)
    view.text = text
    // The padding values are in pixels, not dp.
    view.setPadding(32, 32, 32, 32)
    setContentView(view)
    setTitle(title)
}
