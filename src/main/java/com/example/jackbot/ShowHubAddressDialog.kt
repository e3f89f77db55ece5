/*
 * Puts two fields, filled from DataManager, in a vertical layout. Connect saves both trimmed
 * addresses, then applies the address and restarts sync, the same sequence the remote switch uses.
 */
package com.example.jackbot

import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

/**
 * Asks for the hub's local and public address, keeps them, and connects to the one in use.
 */
fun MainActivity.showHubAddressDialog() {
    val local = EditText(this).apply { hint = "Local: ${getString(R.string.manual_ip_hint)}"; setText(DataManager.loadLocalIp(context)) }
    val public = EditText(this).apply { hint = "Public: ${getString(R.string.manual_ip_hint)}"; setText(DataManager.loadPublicIp(context)) }
    val fields = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(local)
        addView(public)
    }
    AlertDialog.Builder(this).setTitle(R.string.connect).setView(fields)
        .setPositiveButton(R.string.connect) { _, _ ->
            DataManager.saveIps(this, local.text.toString().trim(), public.text.toString().trim(), DataManager.isRemoteMode(this))
            applyHubAddress()
            startInitialSync()
        }
        .setNegativeButton(R.string.cancel, null).show()
}
