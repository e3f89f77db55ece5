/*
 * Sends the new device state through the given service and reports the outcome on the main thread,
 * where both handlers update views and show toasts.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleDeviceRequest (
    targetService: SmartHomeApiService,
    device: Device,
    newState: String,
    activity: MainActivity,
    oldStatus: String)
{
    try {
        val response = targetService.controlDevice(
            device.id, newState, device.gpioPin, device.hubId
        )

        // transition back mainthread
        withContext(Dispatchers.Main) {
            toggleDeviceResponse(response, activity, device, oldStatus)
        }
    } catch (e: Exception) {
        // Any thrown exception, such as a network failure, rolls the status back here.
        withContext(Dispatchers.Main) {
            toggleDeviceFailed(e, device, oldStatus, activity)
        }
    }
}
