package com.example.jackbot

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The voice button: asks for the microphone when it isn't granted, else listens. A spoken scene
 * name runs that scene; a spoken device name switches that device to the parsed state.
 */
fun MainActivity.startVoiceCommand() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), MainActivity.REQUEST_RECORD_AUDIO)
        return
    }
    VoiceCommandHelper(this) { spokenDevice, state, spokenScene ->
        val scene = spokenScene?.let { text -> sceneList.find { text.contains(it.name, ignoreCase = true) } }
        val device = spokenDevice?.let { text -> roomList.flatMap { it.devices }.find { text.contains(it.name, ignoreCase = true) } }
        when {
            scene != null -> runSceneFromList(scene)
            device != null && state != null -> {
                TerminalLogger.log("Voice: ${device.name} -> $state", "USER")
                scope.launch(Dispatchers.IO) { ControlDeviceAndRefresh(device, state, this@startVoiceCommand).run() }
            }
            else -> TerminalLogger.log("Voice: nothing named in \"${spokenScene ?: spokenDevice}\"", "USER")
        }
    }.startListening()
}
