/*
 * Downloads a backup from the given hub's service and hands the raw JSON text to the activity to
 * save under that hub id. An HTTP error shows its status code in a toast.
 */
package com.example.jackbot

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerformHubBackup(
    private val hub: HubStatus,
    private val activity: MainActivity
) {
    suspend fun run() {
        try {
            val targetService = RetrofitClient.getServiceForHub(hub.hubId)
            val resp = targetService.downloadBackup()
            if (resp.isSuccessful) {
                val jsonString = resp.body()?.string()
                if (jsonString != null) {
                    // No save happens when the body is null. This call is not moved to the main
                    // thread.
                    activity.saveBackupToFile(hub.hubId, jsonString)
                }
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(activity, "Backup failed: ${resp.code()}", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Network or parsing exceptions are only logged. Unlike an HTTP error, they show no
            // toast.
            TerminalLogger.log("Backup Failed: ${e.message}", "FAIL")
        }
    }
}
