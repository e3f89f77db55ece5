/*
 * Serialises the in-memory rooms and scenes and both saved hub addresses into one JSON file in the
 * cache directory, then offers that file through the system share sheet.
 */
package com.example.jackbot

import android.content.Intent
import androidx.core.content.FileProvider
import com.google.gson.Gson
import java.io.File

/** Writes the rooms, scenes and hub addresses as one JSON file and shares it. */
fun MainActivity.exportConfig() {
    val config = mapOf("rooms" to roomList, "scenes" to sceneList,
        "local_ip" to DataManager.loadLocalIp(this), "public_ip" to DataManager.loadPublicIp(this))
    val file = File(cacheDir, "jackbot_config.json").apply { writeText(Gson().toJson(config)) }
    // The file is exposed through the FileProvider whose authority is the package name plus
    // ".fileprovider"; the read-grant flag lets the chosen app open the content URI.
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    val share = Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(Intent.createChooser(share, "Export config"))
}
