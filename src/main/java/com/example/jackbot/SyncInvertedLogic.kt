/*
 * Tells a hub to invert a device's logic and logs the request, the outcome and any HTTP code.
 * Failures and exceptions are only logged, never rethrown.
 */
package com.example.jackbot

suspend fun syncInvertedLogic(device: Device, newInverted: Boolean, effectiveHubId: String) {
    try {
        TerminalLogger.log("TX -> Inverting Logic for ${device.name} to $newInverted", "SEND")
        // Uses effectiveHubId, not device.hubId, for both routing and request.
        val response = RetrofitClient.getServiceForHub(effectiveHubId).invertDevice(device.id, newInverted, effectiveHubId)
        // isSuccessful is true only for status codes 200 to 299.
        if (response.isSuccessful) TerminalLogger.log("RX <- Logic Inverted Successfully", "RECV")
        else TerminalLogger.log("Inversion Sync Failed: HTTP ${response.code()}", "FAIL")
    } catch (e: Exception) {
        TerminalLogger.log("Inversion Sync Failed: ${e.message}", "FAIL")
    }
}
