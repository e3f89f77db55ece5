/*
 * Sends the device's current status to the hub through the service picked for it, then refreshes
 * the climate dialog on the main thread: ClimateDialogRefreshSync after a call that returns,
 * ClimateDialogRefresh if it throws.
 */
package com.example.jackbot

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun climateControlSend (
    device: Device,
    activity: MainActivity,
    dialog: AlertDialog
) {
    try {
        // Route to correct hub or fallback
        val targetService = device.hubId?.let { RetrofitClient.getServiceForHub(it) }
            ?: RetrofitClient.instance

        targetService.controlDevice(
            device.id, device.status, device.gpioPin, device.hubId
        )
        withContext(Dispatchers.Main) { ClimateDialogRefreshSync(activity, dialog).execute() }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) { ClimateDialogRefresh(activity, dialog).execute() }

    }
}
