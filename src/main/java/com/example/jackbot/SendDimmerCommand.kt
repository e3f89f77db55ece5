/*
 * Logs the level and returns at once; DimmerCommandSender sends it on an IO coroutine.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MainActivity.sendDimmerCommand(device: Device, pwmValue: Int) {
    TerminalLogger.log("TX -> ${device.name}: DIM:$pwmValue", "SEND")
    scope.launch(Dispatchers.IO) { DimmerCommandSender(device, pwmValue, this@sendDimmerCommand).execute() }
}
