/*
 * Waits the sensor's autoLightTimeout, in seconds, then turns the target off through the activity
 * and clears its timer entry.
 */
package com.example.jackbot

import kotlinx.coroutines.delay

class AutoLightTimeout(private val sensor: Device, private val targetDevice: Device, private val activity: MainActivity, private val targetId: String) {
    suspend fun run() {
        // A value of 30 gives 30000 ms; cancelling the coroutine during this delay skips
        // everything below.
        delay(sensor.autoLightTimeout.toLong() * 1000)
        TerminalLogger.log("Auto-Light: Timeout reached for ${targetDevice.name} -> OFF", "AUTO")
        activity.executeAutomationAction(targetId, "Off", "Timeout")
        activity.autoLightTimers.remove(targetId)
    }
}
