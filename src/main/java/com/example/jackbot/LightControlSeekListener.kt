/*
 * Shows the seek bar's percentage on a label while it moves, and only when the touch is released
 * stores that value on the device and sends it as a dimmer command.
 */
package com.example.jackbot

import android.widget.SeekBar
import android.widget.TextView

class LightControlSeekListener(
    private val tvValue: TextView,
    private val device: Device,
    private val sbBrightness: SeekBar,
    private val activity: MainActivity
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Updates the label only, so dragging sends no commands.
        tvValue.text = "$progress%"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        device.brightness = sbBrightness.progress
        // Scale percentage (0-100) to PWM range (0-255)
        val pwmValue = device.brightness * 255 / 100
        // For example, 50% gives 127, because integer division truncates 127.5, and 100% gives 255.
        activity.sendDimmerCommand(device, pwmValue)
    }

}
