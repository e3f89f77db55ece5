/*
 * Rolls the device back to its previous status after a toggle request throws, logs the message,
 * redraws the UI and shows a toast.
 */
package com.example.jackbot

import android.widget.Toast

fun toggleDeviceFailed(
    e: Exception,
    device: Device,
    oldStatus: String,
    activity: MainActivity
) {
    TerminalLogger.log("ERR: ${e.message}", "FAIL")
    device.status = oldStatus
    activity.refreshUIs() // force sync
    Toast.makeText(activity, "Hub unreachable", Toast.LENGTH_SHORT).show()
}
