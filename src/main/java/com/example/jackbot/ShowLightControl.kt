/*
 * Shows the stored brightness on the seek bar and as a percent label. Live changes are left to
 * LightControlSeekListener, which is given the label, the device, the bar and the activity.
 */
package com.example.jackbot

import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

fun MainActivity.showLightControl(device: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_light_control, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    view.findViewById<TextView>(R.id.tv_light_control_name).text = device.name
    val tvValue = view.findViewById<TextView>(R.id.tv_brightness_value)
    val sbBrightness = view.findViewById<SeekBar>(R.id.sb_brightness)
    // Set before the listener is attached, so this initial value fires no callback.
    sbBrightness.progress = device.brightness
    tvValue.text = "${device.brightness}%"
    sbBrightness.setOnSeekBarChangeListener(LightControlSeekListener(tvValue, device, sbBrightness, this))
    view.findViewById<Button>(R.id.btn_close_light_control).setOnClickListener { dialog.dismiss() }
    view.findViewById<Button>(R.id.btn_light_automation).setOnClickListener { showCreateAutomation(device) }
    dialog.show()
}
