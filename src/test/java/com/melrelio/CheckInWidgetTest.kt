/*
 * Places a parent and a child widget over two stored requests and taps them under several account
 * states. It then checks what the work leaves in the Firestore stub, the ledger preferences and
 * replies.db.
 */
package com.melrelio

import android.appwidget.AppWidgetManager
import android.database.DatabaseUtils
import android.os.Looper
import android.view.View

import androidx.work.WorkManager

import com.google.firebase.firestore.FirebaseFirestore
import com.melrelio.core.CheckInAnswerWorker
import com.melrelio.widget.ChildWidgetProvider
import com.melrelio.widget.ParentWidgetProvider

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckInWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    private fun doc(path: String) = FirebaseFirestore.getInstance().document("families/f/$path")

    /**
     * Clicks, then runs the main looper and polls the worker's jobs, found by their class-name
     * tag, every 20 ms up to 500 times until all are finished, and fails otherwise.
     */
    private fun tap(view: View) {
        view.performClick()
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val work = WorkManager.getInstance(app).getWorkInfosByTag(CheckInAnswerWorker::class.java.name)
            // all on an empty list is true, so a tap that enqueued nothing returns at once.
            if (work.get().all { it.state.isFinished }) return
            Thread.sleep(20)
        }
        throw AssertionError()
    }

    // One test, as WorkManager keeps the first test's Application.
    @Test
    fun widgetsAnswerTheStoredRequests() {
        val account = app.getSharedPreferences("account", 0)
        account.edit().putString("role", "PARENT").putString("family", "f").commit()
        // There are two requests on device d1, so the parent widget gets two rows and the child's
        // answer makes one job for both.
        app.getSharedPreferences("identity", 0).edit().putString("requests", "d1 mom\nd1 dad").commit()
        for (member in listOf("mom", "dad")) doc("requests/$member").set(mapOf("deviceId" to "d1", "purpose" to "check_in"))
        val parent = widgets.getViewFor(widgets.createWidget(ParentWidgetProvider::class.java, R.layout.widget))
        val answer = widgets.getViewFor(widgets.createWidget(ChildWidgetProvider::class.java, R.layout.widget))
            .requireViewById<View>(R.id.answer)
        assertEquals(View.GONE, parent.requireViewById<View>(R.id.answer).visibility)
        // Refused: a parent account's answer; with no family, failed work that ends at once.
        tap(answer)
        account.edit().putString("role", "CHILD").remove("family").commit()
        tap(answer)
        account.edit().putString("family", "f").commit()
        // requireViewById finds the first row, mom's, so only her request is answered and dad's
        // status stays null.
        tap(parent.requireViewById(R.id.request))
        assertEquals(listOf("completed", null), listOf(doc("requests/mom").getString("status"), doc("requests/dad").getString("status")))

        tap(answer)
        val dad = doc("requests/dad")
        // The dad document's resultUrl names the safety event checked below.
        val id = dad.getString("resultUrl")
        val event = doc("safetyEvents/$id")
        assertEquals(
            listOf("completed", true, "d1", "im_ok", listOf("mom", "dad")),
            listOf(dad.getString("status"), dad.get("updatedAt") != null, event.getString("deviceId"), event.getString("type"), event.get("checkInReplies")),
        )
        // Expects ledger keys for both parents after these taps.
        assertEquals(setOf("mom", "dad"), app.getSharedPreferences("ledger", 0).all.keys)
        app.openOrCreateDatabase("replies.db", 0, null).use {
            assertEquals("sent", DatabaseUtils.stringForQuery(it, "SELECT status FROM status WHERE id = ?", arrayOf(id)))
        }
    }
}
