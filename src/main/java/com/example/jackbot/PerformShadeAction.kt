/*
 * Sends a shade command to the device's hub, then on the main thread refreshes the UI, triggers a
 * config sync and closes the dialog. On any exception it logs the error, toasts "Hub unreachable"
 * and runs the same cleanup.
 */
package com.example.jackbot

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun performShadeAction(device: Device, action: String, targetPin: Int?, activity: MainActivity, dialog: AlertDialog) {
    try {
        // A device with no hubId goes to the default client instance. Otherwise the hub-specific
        // service is used.
        val shadeService = device.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
        shadeService.controlDevice(device.id, action, targetPin, device.hubId)
        withContext(Dispatchers.Main) {
            activity.refreshUIs()
            activity.triggerConfigSync()
            dialog.dismiss()
        }
    } catch (e: Exception) {
        TerminalLogger.log("Shade Failed: ${e.message}", "FAIL")
        // Refresh and close the dialog even when the command failed, after saying so
        withContext(Dispatchers.Main) {
            Toast.makeText(activity, "Hub unreachable", Toast.LENGTH_SHORT).show()
            activity.refreshUIs()
            activity.triggerConfigSync()
            dialog.dismiss()
        }
    }
}
