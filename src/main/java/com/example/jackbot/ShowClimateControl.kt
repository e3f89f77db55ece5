/*
 * Each button first changes the device in memory, then sends its learned code. When no code is
 * learned, sendIrCode returns false and nothing is sent, with no message to the user. Save copies
 * the edited codes onto the device, then runs climateControlSend on IO with the dialog.
 */
package com.example.jackbot

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Set point and on/off; a learned A/C code goes out with its button. Save stores the codes and
 * sends the status.
 */
fun MainActivity.showClimateControl(device: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_climate_control, null)
    val dialog = AlertDialog.Builder(this).setTitle(device.name).setView(view).create()
    val tvTemp = view.findViewById<TextView>(R.id.tv_target_temp)
    // Reads device.targetTemp each time it runs, so it is called again after every step. For
    // example, 22.0 shows as 22.0°C with the default locale's decimal mark.
    val showTemp = { tvTemp.text = String.format(Locale.getDefault(), "%.1f°C", device.targetTemp) }
    showTemp()
    val irFields = mapOf(R.id.et_ir_on to device::irCodeOn, R.id.et_ir_off to device::irCodeOff,
        R.id.et_ir_plus to device::irCodePlus, R.id.et_ir_minus to device::irCodeMinus)
    IrFields.fill(view, irFields)

    view.findViewById<Button>(R.id.btn_temp_minus).setOnClickListener {
        // Half-degree step: 22.0 becomes 21.5 before the minus code is sent.
        device.targetTemp -= 0.5f
        showTemp()
        sendIrCode(device, device.irCodeMinus)
    }
    view.findViewById<Button>(R.id.btn_temp_plus).setOnClickListener {
        device.targetTemp += 0.5f
        showTemp()
        sendIrCode(device, device.irCodePlus)
    }
    view.findViewById<Button>(R.id.btn_climate_on).setOnClickListener {
        device.status = "On"
        sendIrCode(device, device.irCodeOn)
    }
    view.findViewById<Button>(R.id.btn_climate_off).setOnClickListener {
        device.status = "Off"
        sendIrCode(device, device.irCodeOff)
    }
    view.findViewById<Button>(R.id.btn_save_climate).setOnClickListener {
        // Stored before the IO launch, so climateControlSend sees the codes just typed.
        IrFields.store(view, irFields)
        scope.launch(Dispatchers.IO) { climateControlSend(device, this@showClimateControl, dialog) }
    }
    view.findViewById<Button>(R.id.btn_climate_automation).setOnClickListener { showCreateAutomation(device) }
    dialog.show()
}
