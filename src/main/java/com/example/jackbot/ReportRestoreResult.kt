/*
 * Reports the outcome of a restore request. Success logs and toasts a reboot notice, while failure
 * shows the HTTP code in both. It shows a Toast, so callers must be on the main thread.
 */
package com.example.jackbot

import android.widget.Toast
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun reportRestoreResult(response: Response<ResponseBody>, activity: MainActivity) {
    if (response.isSuccessful) {
        TerminalLogger.log("RX <- Restore Accepted. Hub is rebooting.", "RECV")
        Toast.makeText(activity, "Restore successful! Hub is rebooting.", Toast.LENGTH_LONG).show()
    } else {
        TerminalLogger.log("RX <- Restore Failed: ${response.code()}", "FAIL")
        Toast.makeText(activity, "Restore failed: ${response.code()}", Toast.LENGTH_SHORT).show()
    }
}
