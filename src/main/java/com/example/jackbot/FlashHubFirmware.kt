/*
 * Copies the picked firmware into the cache, shows a progress dialog the user cannot dismiss, and
 * uploads the file as a multipart request on the IO dispatcher. The dialog and either the response
 * or the exception then go to finishOtaUpdate or reportOtaError on the main thread.
 */
package com.example.jackbot

import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/** Copies a picked firmware file aside and uploads it to the hub while a progress dialog shows. */
fun MainActivity.flashHubFirmware(hub: HubStatus, uri: Uri) {
    val tempFile = File(cacheDir, "firmware_${hub.hubId}.bin")
    // If the document cannot be opened, the function returns before any dialog appears; the copy
    // gives a real file whose length feeds the status text and the request body.
    contentResolver.openInputStream(uri)?.use { input -> tempFile.outputStream().use { input.copyTo(it) } } ?: return
    val view = layoutInflater.inflate(R.layout.dialog_ota_progress, null)
    view.findViewById<TextView>(R.id.tv_ota_status).text = "Uploading ${tempFile.length()} bytes to ${hub.alias ?: hub.hubId}..."
    // Back and outside taps cannot close this dialog; it is handed to both result handlers
    // instead.
    val progress = AlertDialog.Builder(this).setView(view).setCancelable(false).show()
    scope.launch(Dispatchers.IO) {
        try {
            // The file is sent under the form field "firmware", with its cache file name and a
            // generic binary media type.
            val part = MultipartBody.Part.createFormData("firmware", tempFile.name, tempFile.asRequestBody("application/octet-stream".toMediaType()))
            val response = RetrofitClient.getServiceForHub(hub.hubId).flashFirmware(part)
            withContext(Dispatchers.Main) { finishOtaUpdate(progress, response, this@flashHubFirmware, tempFile) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { reportOtaError(progress, e, this@flashHubFirmware) }
        }
    }
}
