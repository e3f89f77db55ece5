/*
 * Wires a shade dialog's Open, Close and Stop buttons. Each click sets the device status at once,
 * logs the request and runs performShadeAction on the IO dispatcher, passing the action, pin,
 * activity and dialog. Open takes the first-direction pin and Closed the second through twoPinFor,
 * which swaps them for an inverted motor. Stop sends no pin and shows as "Stopped".
 */
package com.example.jackbot

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MainActivity.showShadeControl(device: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_shade_control, null)
    val dialog = AlertDialog.Builder(this).setTitle(device.name).setView(view).create()
    val actions = mapOf(R.id.btn_shade_open to "Open", R.id.btn_shade_close to "Closed", R.id.btn_shade_stop to "Stop")
    actions.forEach { (buttonId, action) ->
        view.findViewById<Button>(buttonId).setOnClickListener {
            val pin = when (action) {
                "Open" -> twoPinFor(device, true)
                "Closed" -> twoPinFor(device, false)
                else -> null
            }
            device.status = if (action == "Stop") "Stopped" else action
            TerminalLogger.log("TX -> ${device.name}: $action (pin $pin)", "SEND")
            scope.launch(Dispatchers.IO) { performShadeAction(device, action, pin, this@showShadeControl, dialog) }
        }
    }
    view.findViewById<Button>(R.id.btn_cancel_shade).setOnClickListener { dialog.dismiss() }
    view.findViewById<Button>(R.id.btn_shade_automation).setOnClickListener { showCreateAutomation(device) }
    dialog.show()
}
