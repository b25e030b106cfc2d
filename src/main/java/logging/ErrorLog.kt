/*
 * Logs the error with "what id" as its message; a null id prints as null.
 */
package logging

import android.util.Log

object ErrorLog {
    fun e(tag: String, what: String, error: Throwable, id: String?) = Log.e(tag, "$what $id", error)
}
