/*
 * Turns stored check-in requests into CheckInAnswerWorker jobs through WorkManager. answer replies
 * to every stored request, and respond replies to one member. Both go through enqueue, which packs
 * this device's identity, the account family, the target device, a fresh request id and the
 * members into the work input.
 */
package checkin

import android.content.Context

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.melrelio.core.CheckInAnswerWorker

import family.IdentityStore

import java.util.UUID

object CheckInCenter {
    // One worker per device, with that device's members.
    fun answer(context: Context) = IdentityStore.loadRequestList(context)?.requests.orEmpty()
        .groupBy({ it.device }, { it.member }).forEach { (device, members) -> enqueue(context, device, members) }

    fun respond(context: Context, device: String, member: String) = enqueue(context, device, listOf(member))

    private fun enqueue(context: Context, device: String, members: List<String>) {
        val data = with(CheckInAnswerWorker) {
            workDataOf(
                KEY_IDENTITY to IdentityStore.deviceIdentity(context),
                KEY_FAMILY to AccountPrefs(context).family(),
                KEY_DEVICE to device,
                KEY_REQUEST_ID to UUID.randomUUID().toString(),
                KEY_REQUESTS to members.toTypedArray(),
            )
        }
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<CheckInAnswerWorker>().setInputData(data).build())
    }
}
