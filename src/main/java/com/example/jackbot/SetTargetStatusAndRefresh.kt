/*
 * Writes the action as the target's status, then has the activity refresh.
 */
package com.example.jackbot

class SetTargetStatusAndRefresh(private val targetDevice: Device, private val action: String, private val activity: MainActivity) {
    fun run() {
        targetDevice.status = action
        activity.refreshUIs()
    }
}
