package com.example.jackbot

import android.widget.Toast
import java.io.File

/**
 * Keeps a hub's backup under the app's files and shows where. Called from IO.
 */
fun MainActivity.saveBackupToFile(hubId: String, json: String) {
    val file = File(filesDir, "backup_${hubId}_${System.currentTimeMillis()}.json")
    file.writeText(json)
    TerminalLogger.log("Backup of $hubId saved to ${file.path}", "SYSTEM")
    runOnUiThread { Toast.makeText(this, "Backup saved: ${file.path}", Toast.LENGTH_LONG).show() }
}
