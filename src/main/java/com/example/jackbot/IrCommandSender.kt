/*
 * Sends an IR code to a device as an "IR:<code>" command. The reply or exception is then logged on
 * the main thread.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IrCommandSender(
    private val device: Device,
    private val code: String
) {
    suspend fun execute() {
        try {
            // Picks the hub-specific service when hubId is set, else the default instance.
            val targetService = device.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
            val response = targetService.controlDevice(device.id, "IR:$code", device.gpioPin, device.hubId)
            withContext(Dispatchers.Main) {
                IrResponseHandler(response).execute()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                IrErrorHandler(e).execute()
            }
        }
    }
}
