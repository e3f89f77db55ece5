/*
 * Stores the action string as the device's status, then has the activity refresh.
 */
package com.example.jackbot

class SetDeviceStatusAndRefresh(private val device: Device, private val action: String, private val activity: MainActivity) {
    fun run() {
        device.status = action
        activity.refreshUIs()
    }
}
