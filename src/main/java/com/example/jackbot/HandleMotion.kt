package com.example.jackbot

import kotlinx.coroutines.launch

/**
 * A motion event from the hub's console: a sensor with an auto-light target switches it on and
 * (re)starts its timeout; a camera with AI alerts shows the detection.
 */
fun MainActivity.handleMotion(deviceId: String, detected: String) {
    val allDevices = roomList.flatMap { it.devices }
    val device = allDevices.find { it.id == deviceId } ?: return
    TerminalLogger.log("Motion: ${device.name} ($detected)", "AUTO")
    val targetId = device.autoLightTargetId
    val target = allDevices.find { it.id == targetId }
    if (device.type == DeviceType.SENSOR && targetId != null && target != null) {
        executeAutomationAction(targetId, "On", "Motion")
        autoLightTimers.remove(targetId)?.cancel()
        autoLightTimers[targetId] = scope.launch { AutoLightTimeout(device, target, this@handleMotion, targetId).run() }
    }
    if (device.type == DeviceType.CCTV && device.aiAlertsEnabled) {
        showNotification(device.id.hashCode(), device.name, "$detected detected", false)
    }
}
