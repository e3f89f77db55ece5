package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends a learned IR code through the device's hub; false when none is learned.
 */
fun MainActivity.sendIrCode(device: Device, code: String?): Boolean {
    if (code.isNullOrBlank()) return false
    TerminalLogger.log("TX -> ${device.name}: IR:$code", "SEND")
    scope.launch(Dispatchers.IO) { IrCommandSender(device, code).execute() }
    return true
}
