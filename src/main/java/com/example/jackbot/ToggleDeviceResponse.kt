/*
 * Handles the hub's reply to a toggle: on a 2xx code the new status is kept, saved and checked
 * against automations; otherwise the previous status is restored and the code is shown.
 */
package com.example.jackbot

import android.widget.Toast
import retrofit2.Response

fun toggleDeviceResponse (
    response: Response<Unit>,
    activity: MainActivity,
    device: Device,
    oldStatus: String
) {
    if (response.isSuccessful) {
        TerminalLogger.log("RX <- 200 OK (Success)", "RECV")
        activity.saveConfigLocally()
        activity.checkAutomations(device)
    } else {
        TerminalLogger.log("RX <- ${response.code()} Error", "RECV")
        device.status = oldStatus
        activity.refreshUIs() // force sync
        Toast.makeText(activity, "Server Error: ${response.code()}", Toast.LENGTH_SHORT).show()
    }
}
