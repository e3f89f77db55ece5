/*
 * Both buttons share one handler built from a map of button id to target status. Each picks the
 * pin for its direction, records the status, logs, and runs PerformDoorLockAction on IO with the
 * dialog.
 */
package com.example.jackbot

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MainActivity.showDoorLockControl(device: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_door_lock_control, null)
    val dialog = AlertDialog.Builder(this).setTitle(device.name).setView(view).create()
    mapOf(R.id.btn_lock_device to "Locked", R.id.btn_unlock_device to "Unlocked").forEach { (buttonId, action) ->
        view.findViewById<Button>(buttonId).setOnClickListener {
            // twoPinFor gets true for Locked and false for Unlocked.
            val pin = twoPinFor(device, action == "Locked")
            device.status = action
            TerminalLogger.log("TX -> ${device.name}: $action (pin $pin)", "SEND")
            scope.launch(Dispatchers.IO) { PerformDoorLockAction(device, action, pin, this@showDoorLockControl, dialog).run() }
        }
    }
    view.findViewById<Button>(R.id.btn_cancel_lock).setOnClickListener { dialog.dismiss() }
    view.findViewById<Button>(R.id.btn_lock_automation).setOnClickListener { showCreateAutomation(device) }
    dialog.show()
}
