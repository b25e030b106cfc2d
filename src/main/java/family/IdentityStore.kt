package family

import android.content.Context

import java.util.UUID

object IdentityStore {
    // [member] is the parent who asked, and the id of the request's document.
    class Request(val device: String, val member: String)

    class RequestList(val requests: List<Request>)

    private fun prefs(context: Context) = context.getSharedPreferences("identity", Context.MODE_PRIVATE)

    fun deviceIdentity(context: Context): String = prefs(context).run {
        getString("identity", null) ?: UUID.randomUUID().toString().also { edit().putString("identity", it).apply() }
    }

    // One request a line: "<device> <member>".
    fun loadRequestList(context: Context) = prefs(context).getString("requests", null)
        ?.let { RequestList(it.lines().map { line -> line.split(" ").let { (d, m) -> Request(d, m) } }) }
}
