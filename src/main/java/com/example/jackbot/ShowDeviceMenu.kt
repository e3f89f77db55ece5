/*
 * The chosen position decides the action. The camera entry is appended last and only for CCTV
 * devices, so position 4 is reachable only for cameras. Each choice edits the device in place,
 * then syncs the config.
 */
package com.example.jackbot

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A long press on a device: its settings, its schedules, favourite, or removal (and a camera's
 * settings).
 */
fun MainActivity.showDeviceMenu(device: Device) {
    val favorite = getString(if (device.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites)
    val items = listOf(getString(R.string.device_settings), getString(R.string.schedule_label), favorite, getString(R.string.remove_device)) +
        if (device.type == DeviceType.CCTV) listOf(getString(R.string.camera_config_title)) else emptyList()
    AlertDialog.Builder(this).setTitle(device.name).setItems(items.toTypedArray()) { _, which ->
        when (which) {
            0 -> DeviceSettingsDialog.showDeviceSettings(this, device, knownHubIds()) { name, id, pin, pin2, inverted, dimmer, hubId ->
                val inversionChanged = inverted != device.isMotorInverted
                device.name = name
                device.id = id
                device.gpioPin = pin
                device.gpioPin2 = pin2
                device.isMotorInverted = inverted
                device.isDimmer = dimmer
                device.hubId = hubId
                // Only a changed inversion is pushed to the hub, on IO, using the newly chosen hub
                // id.
                if (inversionChanged) scope.launch(Dispatchers.IO) { syncInvertedLogic(device, inverted, hubId) }
                refreshUIs()
                triggerConfigSync()
            }
            1 -> showScheduler(device)
            2 -> {
                device.isFavorite = !device.isFavorite
                triggerConfigSync()
            }
            3 -> {
                roomList.forEach { it.devices.remove(device) }
                refreshUIs()
                // Passes the removed device's hub id, or an empty list when it has none.
                triggerConfigSync(listOfNotNull(device.hubId))
            }
            4 -> showCameraConfig(device)
        }
    }.show()
}
