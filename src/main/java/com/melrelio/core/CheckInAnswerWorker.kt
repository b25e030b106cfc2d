package com.melrelio.core

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

import family.IdentityStore
import family.ReminderScheduler

import checkin.AccountPrefs
import checkin.AccountRole
import checkin.ReplyLedger
import checkin.ReplyStatus

import logging.ErrorLog

import java.util.concurrent.CancellationException

/**
 * Delivers a child's "I'm ok" check-in reply, retrying until it is delivered.
 *
 * The Firestore write comes first; the local reminder mirror runs only after the
 * write is confirmed.
 */
class CheckInAnswerWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext
        // Only act for this device's own identity, and only on a child account.
        if (inputData.getString(KEY_IDENTITY) != IdentityStore.deviceIdentity(app) ||
            AccountPrefs(app).role() != AccountRole.CHILD
        ) return Result.success()

        // A missing key will still be missing on a later run, so fail rather than retry.
        val family = inputData.getString(KEY_FAMILY) ?: return Result.failure()
        val deviceId = inputData.getString(KEY_DEVICE) ?: return Result.failure()
        val requestId = inputData.getString(KEY_REQUEST_ID) ?: return Result.failure()
        // A missing parent list becomes an empty set: the reply names no parents and no request
        // gets completed.
        val parents = (inputData.getStringArray(KEY_REQUESTS) ?: emptyArray()).toSet()

        val firestore = FirebaseFirestore.getInstance()
        val document = firestore.document("families/$family/safetyEvents/$requestId")
        return try {
            // (1) The reply write, bounded by a timeout.
            try {
                // Stops a stalled write from holding the worker; the timeout reaches the outer
                // catch and becomes a retry.
                withTimeout(30_000L) {
                    document.set(
                        mapOf(
                            "deviceId" to deviceId,
                            "type" to "im_ok",
                            "checkInReplies" to parents.toList(),
                        )
                    ).await()
                }
            } catch (e: CancellationException) {
                // TimeoutCancellationException is also a CancellationException, so a timeout is
                // rethrown here and not checked against the server.
                throw e
            } catch (e: Exception) {
                // The write may have landed even though it threw: accept it when the
                // server document already holds this device's reply for the same parents.
                val snapshot = document.get(Source.SERVER).await()
                // A missing or non-list field gives null, which never equals parents. The set
                // comparison ignores order and duplicates.
                val replies = snapshot.get("checkInReplies") as? List<*>
                val landed = snapshot.exists() &&
                    snapshot.getString("deviceId") == deviceId &&
                    snapshot.getString("type") == "im_ok" &&
                    replies?.toSet() == parents
                if (!landed) throw e // genuine failure: handled below → retry
                // landed: fall through, exactly like a first-attempt success
            }

            // (2) Local mirror, only after the write is confirmed.
            val repliedAt = System.currentTimeMillis()
            ReplyLedger.record(app, parents, repliedAt)
            ReplyStatus.mark(Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, app, requestId, "sent")
            ReminderScheduler.refresh(app)

            // (3) Mark the matching open check-in requests as completed.
            val requests = firestore.collection("families/$family/requests")
                .whereEqualTo("deviceId", deviceId)
                .whereEqualTo("purpose", "check_in")
                .get(Source.SERVER)
                .await()
            // A single batch means all matching requests complete or none do; a failed commit
            // retries the whole work.
            val batch = firestore.batch()
            // Requests that are already completed are skipped, so a retry leaves earlier updates
            // alone.
            requests.documents
                .filter { parents.contains(it.id) && it.getString("status") != "completed" }
                .forEach {
                    batch.update(
                        it.reference,
                        mapOf(
                            "status" to "completed",
                            "resultUrl" to requestId,
                            "updatedAt" to FieldValue.serverTimestamp(),
                        )
                    )
                }
            batch.commit().await()
            Result.success()
        } catch (e: TimeoutCancellationException) {
            Result.retry()
        } catch (e: CancellationException) {
            // Cancellation is rethrown, never turned into a result.
            throw e
        } catch (e: Exception) {
            ErrorLog.e(TAG, "answer", e, requestId)
            // WorkManager's backoff retries this.
            Result.retry()
        }
    }

    internal companion object {
        private const val TAG = "CHECK_IN"
        const val KEY_IDENTITY = "identity"
        const val KEY_FAMILY = "family"
        const val KEY_DEVICE = "device"
        const val KEY_REQUEST_ID = "id"
        const val KEY_REQUESTS = "requests"
    }
}
