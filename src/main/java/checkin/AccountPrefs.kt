/*
 * Reads the account role and family id kept in private preferences.
 */
package checkin

import android.content.Context

enum class AccountRole { PARENT, CHILD }

class AccountPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    /**
     * A stored name that matches no constant makes valueOf throw.
     */
    fun role() = prefs.getString("role", null)?.let { AccountRole.valueOf(it) }

    fun family() = prefs.getString("family", null)
}
