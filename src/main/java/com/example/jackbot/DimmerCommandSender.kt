/*
 * Sends a dimmer level to a device as a "DIM:<pwmValue>" command from a coroutine. It then hands
 * the reply, or any exception thrown, to a handler on the main thread.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DimmerCommandSender(
    private val device: Device,
    private val pwmValue: Int,
    private val activity: MainActivity
) {
    suspend fun execute() {
        try {
            // If the device has a hubId, the service for that hub is used; otherwise the default
            // client instance is used.
            val targetService = device.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
            val response = targetService.controlDevice(device.id, "DIM:$pwmValue", device.gpioPin, device.hubId)
            withContext(Dispatchers.Main) {
                DimmerResponseHandler(response, activity).execute()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                DimmerErrorHandler(e).execute()
            }
        }
    }
}
