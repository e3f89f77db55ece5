/*
 * Reads the whole picked file into memory on the calling thread, logs its size, then uploads it as
 * a JSON body on the IO dispatcher. The response goes to reportRestoreResult on the main thread,
 * and an exception goes to RestoreErrorLogger on the IO thread.
 */
package com.example.jackbot

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** Sends a picked backup file to the hub, which takes it as its whole state. */
fun MainActivity.restoreHubBackup(hub: HubStatus, uri: Uri) {
    // If the document cannot be opened, nothing is logged or sent.
    val backup = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
    TerminalLogger.log("TX -> Restoring ${hub.hubId} (${backup.size} bytes)", "SEND")
    scope.launch(Dispatchers.IO) {
        try {
            val response = RetrofitClient.getServiceForHub(hub.hubId).uploadRestore(backupData = backup.toRequestBody("application/json".toMediaType()))
            withContext(Dispatchers.Main) { reportRestoreResult(response, this@restoreHubBackup) }
        } catch (e: Exception) {
            RestoreErrorLogger(e).execute()
        }
    }
}
