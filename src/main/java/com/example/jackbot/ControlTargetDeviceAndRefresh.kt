/*
 * Sends an action to the target device's hub and, once the request returns without throwing,
 * records it as the target's status and refreshes the UI on the main thread.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ControlTargetDeviceAndRefresh(private val targetDevice: Device, private val action: String, private val activity: MainActivity) {
    suspend fun run() {
        // Failures are ignored; the local status only changes after the request went through.
        try {
            // A null hubId uses the default service instead.
            val service = targetDevice.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
            service.controlDevice(targetDevice.id, action, targetDevice.gpioPin, targetDevice.hubId)
        } catch (e: Exception) { return }
        try {
            withContext(Dispatchers.Main) {
                SetTargetStatusAndRefresh(targetDevice, action, activity).run()
            }
        } catch (e: Exception) {}
    }
}
