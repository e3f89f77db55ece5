/*
 * Closes the OTA progress dialog and reports a network exception through the log and a Toast, so
 * it must run on the main thread.
 */
package com.example.jackbot

import android.widget.Toast
import androidx.appcompat.app.AlertDialog

suspend fun reportOtaError(progressDialog: AlertDialog, e: Exception, activity: MainActivity) {
    progressDialog.dismiss()
    TerminalLogger.log("OTA Error: ${e.message}", "FAIL")
    Toast.makeText(activity, "Network error during OTA", Toast.LENGTH_SHORT).show()
}
