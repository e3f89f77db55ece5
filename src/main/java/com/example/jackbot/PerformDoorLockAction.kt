/*
 * Sends a lock action, with an optional PIN, to the device's own hub, or to the default service
 * when the device has no hub id. Success and failure both refresh the UI, start a config sync and
 * close the dialog on the main thread.
 */
package com.example.jackbot

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerformDoorLockAction(
    private val device: Device,
    private val action: String,
    private val targetPin: Int?,
    private val activity: MainActivity,
    private val dialog: AlertDialog
) {
    suspend fun run() {
        try {
            val targetService = device.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
            // The response is not inspected, so only a thrown exception reaches the failure
            // branch.
            targetService.controlDevice(device.id, action, targetPin, device.hubId)
            withContext(Dispatchers.Main) {
                activity.refreshUIs()
                activity.triggerConfigSync()
                dialog.dismiss()
            }
        } catch (e: Exception) {
            // On failure the user also sees a toast, and then the same cleanup as on success runs
            // so the dialog still closes.
            TerminalLogger.log("Door Lock Failed: ${e.message}", "FAIL")
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, "Hub unreachable", Toast.LENGTH_SHORT).show()
                activity.refreshUIs()
                activity.triggerConfigSync()
                dialog.dismiss()
            }
        }
    }
}
