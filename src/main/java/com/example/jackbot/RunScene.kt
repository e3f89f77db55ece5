/*
 * Plays a scene's actions in list order, suspending for each action's delay first, then finding
 * its device across all rooms and sending the target state through the service for that device's
 * hub. Actions whose device id matches nothing are skipped silently. Local status and UI change
 * only on a successful response, and a thrown exception is logged before the loop moves on to the
 * next action. A toast announces completion after all actions, whether they failed or not.
 */
package com.example.jackbot

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun MainActivity.runScene(scene: Scene) {
    scene.actions.forEach { sceneAction ->
        if (sceneAction.delayMs > 0) {
            TerminalLogger.log("Macro Delay: ${sceneAction.delayMs}ms...", "SCENE")
            delay(sceneAction.delayMs.toLong())
        }

        // Searches every room's devices, and the first id match wins, so a duplicated id resolves
        // to the earliest room.
        val device = roomList.flatMap { it.devices }.find { it.id == sceneAction.deviceId }
        if (device != null) {
            TerminalLogger.log("Scene Task: ${sceneAction.deviceName} -> ${sceneAction.targetState}", "SEND")
            
            // Two-pin devices: pick the pin for the requested direction, swapped when the motor is inverted.
            val pinToControl = when(device.type) {
                DeviceType.SHADE -> {
                    // Any other target state gives a null pin, which is still passed to the
                    // request.
                    when (sceneAction.targetState) {
                        "Open" -> if (device.isMotorInverted) device.gpioPin2 else device.gpioPin
                        "Closed" -> if (device.isMotorInverted) device.gpioPin else device.gpioPin2
                        else -> null
                    }
                }
                DeviceType.DOOR_LOCK -> {
                    when (sceneAction.targetState) {
                        "Locked" -> if (device.isMotorInverted) device.gpioPin2 else device.gpioPin
                        "Unlocked" -> if (device.isMotorInverted) device.gpioPin else device.gpioPin2
                        else -> null
                    }
                }
                else -> device.gpioPin
            }

            val hubId = device.hubId
            // Falls back to the default service when the device has no hub or no service exists for it.
            val service = hubId?.let { RetrofitClient.getServiceForHub(it) } ?: RetrofitClient.instance

            try {
                withContext(Dispatchers.IO) {
                    val response = service.controlDevice(
                        deviceId = device.id,
                        state = sceneAction.targetState,
                        pin = pinToControl,
                        hubId = hubId
                    )
                    // A non-success response neither throws nor logs, so status and UI stay
                    // unchanged.
                    if (response.isSuccessful) {
                        // Status is written and the UI refreshed back on the main thread.
                        withContext(Dispatchers.Main) {
                            device.status = sceneAction.targetState
                            refreshUIs()
                        }
                    }
                }
            } catch (e: Exception) {
                TerminalLogger.log("Scene Task Failed: ${sceneAction.deviceName}: ${e.message}", "FAIL")
                refreshUIs()
            }
        }
    }
    Toast.makeText(this, "Scene Complete: ${scene.name}", Toast.LENGTH_SHORT).show()
}
