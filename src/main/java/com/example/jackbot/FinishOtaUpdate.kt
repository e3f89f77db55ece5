/*
 * Finishes an OTA upload after the hub replies. It closes the progress dialog, logs and toasts
 * either success or the HTTP code, and deletes the temporary file in both cases.
 */
package com.example.jackbot

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun finishOtaUpdate(progressDialog: AlertDialog, response: Response<ResponseBody>, activity: MainActivity, tempFile: File): Boolean {
    progressDialog.dismiss()
    return if (response.isSuccessful) {
        TerminalLogger.log("RX <- OTA Update Successful. Hub is rebooting.", "RECV")
        Toast.makeText(activity, "Update successful! Hub is rebooting.", Toast.LENGTH_LONG).show()
        // The Boolean returned is the result of tempFile.delete() in both branches, not whether
        // the update succeeded.
        tempFile.delete()
    } else {
        TerminalLogger.log("RX <- OTA Update Failed: ${response.code()}", "FAIL")
        Toast.makeText(activity, "Update failed: ${response.code()}", Toast.LENGTH_SHORT).show()
        tempFile.delete()
    }
}
