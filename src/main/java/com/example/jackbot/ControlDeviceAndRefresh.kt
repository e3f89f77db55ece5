/*
 * Sends an action to the device's hub, then records it as the device's status and refreshes the UI
 * on the main thread.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ControlDeviceAndRefresh(private val device: Device, private val action: String, private val activity: MainActivity) {
    suspend fun run() {
        // Failures are ignored; the local status only changes after the request went through.
        try {
            // A null hubId uses the default service instead of a hub-specific one.
            val service = device.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
            service.controlDevice(device.id, action, device.gpioPin, device.hubId)
        } catch (e: Exception) { return }
        try {
            withContext(Dispatchers.Main) {
                SetDeviceStatusAndRefresh(device, action, activity).run()
            }
        } catch (e: Exception) {}
    }
}
