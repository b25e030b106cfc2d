package M3

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

import com.melrelio.R
import com.melrelio.core.CheckInActionReceiver

import family.IdentityStore

import u3.WidgetRole

open class BaseWidgetProvider(private val role: WidgetRole) : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        val identity = IdentityStore.deviceIdentity(context)
        // Each its own request code, so that every row keeps its extras.
        fun tap(code: Int, action: String, vararg extras: Pair<String, String>): PendingIntent {
            val intent = Intent(action, null, context, CheckInActionReceiver::class.java).putExtra("identity", identity)
            extras.forEach { intent.putExtra(it.first, it.second) }
            return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val views = RemoteViews(context.packageName, R.layout.widget)
        if (role == WidgetRole.CHILD) views.setOnClickPendingIntent(R.id.answer, tap(0, "answer"))
        else views.setViewVisibility(R.id.answer, View.GONE)
        views.removeAllViews(R.id.requests)
        IdentityStore.loadRequestList(context)?.requests?.forEachIndexed { i, request ->
            val row = RemoteViews(context.packageName, R.layout.widget_request)
            row.setTextViewText(R.id.request, request.member)
            row.setOnClickPendingIntent(R.id.request, tap(i + 1, "request", "device" to request.device, "member" to request.member))
            views.addView(R.id.requests, row)
        }
        manager.updateAppWidget(ids, views)
    }
}
