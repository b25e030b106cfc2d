/*
 * Stores one reply time per parent id in private preferences; a repeated parent overwrites its
 * earlier time.
 */
package checkin

import android.content.Context

object ReplyLedger {
    fun record(context: Context, parents: Set<String>, repliedAt: Long) {
        val edit = context.getSharedPreferences("ledger", Context.MODE_PRIVATE).edit()
        parents.forEach { edit.putLong(it, repliedAt) }
        edit.apply()
    }
}
