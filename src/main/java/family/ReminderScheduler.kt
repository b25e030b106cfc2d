/*
 * Redraws every placed child and parent widget by calling onUpdate directly on a new provider of
 * each kind, with the ids that AppWidgetManager holds for that class.
 */
package family

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import com.melrelio.widget.ChildWidgetProvider
import com.melrelio.widget.ParentWidgetProvider

object ReminderScheduler {
    fun refresh(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        listOf(ChildWidgetProvider(), ParentWidgetProvider()).forEach {
            it.onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, it.javaClass)))
        }
    }
}
