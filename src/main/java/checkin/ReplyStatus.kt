/*
 * Upserts a status string for an id into the status table of replies.db, creating the table first
 * when it is absent.
 */
package checkin

import android.content.Context

object ReplyStatus {
    fun mark(mode: Int, context: Context, id: String, status: String) =
        context.openOrCreateDatabase("replies.db", mode, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS status (id TEXT PRIMARY KEY, status TEXT)")
            it.execSQL("INSERT OR REPLACE INTO status VALUES (?, ?)", arrayOf(id, status))
        }
}
