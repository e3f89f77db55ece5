package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A tap on a device: the new state shows at once, and toggleDeviceRequest rolls it back to the
 * old one when the hub refuses or can't be reached.
 */
fun MainActivity.toggleDevice(device: Device) {
    val oldStatus = device.status
    val newState = if (oldStatus == "On" || oldStatus == "Active") "Off" else "On"
    device.status = newState
    refreshUIs()
    TerminalLogger.log("TX -> ${device.name}: $newState", "SEND")
    val service = device.hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance
    scope.launch(Dispatchers.IO) { toggleDeviceRequest(service, device, newState, this@toggleDevice, oldStatus) }
}
