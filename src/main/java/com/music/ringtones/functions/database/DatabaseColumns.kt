/*
 * Single source for the two column names shared by the schema, the queries and ActivityPlay's
 * writes.
 */
package com.music.ringtones.functions.database

/** Columns of the ringtones table that other classes write. */
object DatabaseColumns {
    @JvmStatic
    fun bookmarkColumn() = "bookmark"

    @JvmStatic
    fun statusColumn() = "status"
}
