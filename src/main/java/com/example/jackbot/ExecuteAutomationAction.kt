package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends an automation's action to its target device, off the main thread.
 */
fun MainActivity.executeAutomationAction(targetId: String, action: String, reason: String) {
    val target = roomList.flatMap { it.devices }.find { it.id == targetId } ?: return
    TerminalLogger.log("Automation ($reason): ${target.name} -> $action", "AUTO")
    scope.launch(Dispatchers.IO) { ControlTargetDeviceAndRefresh(target, action, this@executeAutomationAction).run() }
}
