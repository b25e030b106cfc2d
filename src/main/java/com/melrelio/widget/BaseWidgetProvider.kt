/*
 * Draws the check-in widget for a role and sends its taps as broadcasts to CheckInActionReceiver,
 * each tagged with this device's identity. A child widget gets an "answer" button, and a parent
 * widget has that button hidden. Both list every stored request as a row, and a tap on a row sends
 * "request" with that row's device and member.
 */
package com.melrelio.widget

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

open class BaseWidgetProvider(private val role: WidgetRole) : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        val identity = IdentityStore.deviceIdentity(context)
        // Each its own request code, so that every row keeps its extras.
        fun tap(code: Int, intent: Intent) = PendingIntent.getBroadcast(
            context, code, intent.setClass(context, CheckInActionReceiver::class.java).putExtra("identity", identity),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val views = RemoteViews(context.packageName, R.layout.widget)
        // The answer button takes request code 0 and the rows take i + 1, so two requests use 1
        // and 2.
        if (role == WidgetRole.CHILD) views.setOnClickPendingIntent(R.id.answer, tap(0, Intent("answer")))
        else views.setViewVisibility(R.id.answer, View.GONE)
        // Cleared first so that a repeated update does not append the rows twice.
        views.removeAllViews(R.id.requests)
        IdentityStore.loadRequestList(context)?.requests?.forEachIndexed { i, request ->
            val row = RemoteViews(context.packageName, R.layout.widget_request)
            row.setTextViewText(R.id.request, request.member)
            val intent = Intent("request").putExtra("device", request.device).putExtra("member", request.member)
            row.setOnClickPendingIntent(R.id.request, tap(i + 1, intent))
            views.addView(R.id.requests, row)
        }
        manager.updateAppWidget(ids, views)
    }
}
