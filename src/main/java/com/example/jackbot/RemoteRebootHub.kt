/*
 * Asks the given hub to reboot. It logs acceptance and exceptions, but logs nothing for a
 * non-success HTTP response.
 */
package com.example.jackbot

suspend fun remoteRebootHub(hub: HubStatus) {
    try {
        val response = RetrofitClient.getServiceForHub(hub.hubId).rebootHub(hub.hubId)
        if (response.isSuccessful) TerminalLogger.log("RX <- Reboot command accepted by ${hub.hubId}", "RECV")
    } catch (e: Exception) { TerminalLogger.log("Reboot Failed: ${e.message}", "FAIL") }
}
