/*
 * Gives WorkManager its configuration, here the builder's defaults, through
 * Configuration.Provider.
 */
package com.melrelio

import android.app.Application

import androidx.work.Configuration

class CheckInApp : Application(), Configuration.Provider {
    override val workManagerConfiguration get() = Configuration.Builder().build()
}
