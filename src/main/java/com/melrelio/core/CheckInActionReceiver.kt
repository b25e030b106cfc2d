package com.melrelio.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import family.IdentityStore

import checkin.CheckInCenter

import logging.ErrorLog

/**
 * Handles the check-in widget's actions by passing them on to [CheckInCenter].
 */
class CheckInActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only intents carrying this device's own identity may trigger anything.
        if (intent.getStringExtra("identity") != IdentityStore.deviceIdentity(context)) return

        // Exceptions are logged, not thrown out of onReceive; the bare returns inside still leave
        // onReceive because runCatching is inline.
        runCatching {
            // Actions other than "answer" and "request" do nothing.
            when (intent.action) {
                "answer" -> CheckInCenter.answer(context)
                "request" -> {
                    // Re-resolve the request from the stored set instead of trusting
                    // the extras alone.
                    val device = intent.getStringExtra("device") ?: return
                    val member = intent.getStringExtra("member") ?: return
                    val request = IdentityStore.loadRequestList(context)?.requests
                        ?.find { it.device == device && it.member == member }
                        ?: return
                    // Pass the stored request's fields, so a pair missing from the stored list
                    // never reaches CheckInCenter.
                    CheckInCenter.respond(context, request.device, request.member)
                }
            }
        }.onFailure { ErrorLog.e("CHECK_IN", "widget-action", it, null) }
    }
}
