package com.example.jackbot

/**
 * Keeps the hub's console open: its lines go to the terminal log, and its sync messages set the
 * named device's status and, when it changes, run that device's rules; its motion events go to
 * handleMotion.
 */
fun MainActivity.startLiveStream(address: String) {
    consoleStream.setSyncCallback { deviceId, state ->
        runOnUiThread {
            roomList.flatMap { it.devices }.filter { it.id == deviceId && it.status != state }.forEach {
                it.status = state
                checkAutomations(it)
            }
            refreshUIs()
        }
    }
    consoleStream.setMotionCallback { deviceId, detected -> runOnUiThread { handleMotion(deviceId, detected) } }
    consoleStream.startStream(address) { line -> TerminalLogger.log(line, "HUB") }
}
