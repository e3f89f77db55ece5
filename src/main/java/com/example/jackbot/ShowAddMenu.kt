/*
 * Inflates the add popup and acts on the tapped item's id. The scene and room ids are checked
 * first, and device ids are looked up in the types map. A new room or device gets an id built from
 * the current time, then the screen is redrawn and the config synced.
 */
package com.example.jackbot

import android.view.View
import android.widget.PopupMenu
import android.widget.Toast

/**
 * The add button's menu: a room, a scene, or a device of a type, which joins the selected room.
 */
fun MainActivity.showAddMenu(anchor: View) {
    // Maps menu item ids to device kinds. An id that is in neither this map nor the scene or room
    // ids falls through the when and does nothing.
    val types = mapOf(R.id.add_light to DeviceType.LIGHT, R.id.add_climate to DeviceType.CLIMATE, R.id.add_shade to DeviceType.SHADE,
        R.id.add_door_lock to DeviceType.DOOR_LOCK, R.id.add_media to DeviceType.MEDIA, R.id.add_fan to DeviceType.FAN,
        R.id.add_sensor to DeviceType.SENSOR, R.id.add_cctv to DeviceType.CCTV)
    val popup = PopupMenu(this, anchor)
    popup.menuInflater.inflate(R.menu.add_menu, popup.menu)
    popup.setOnMenuItemClickListener { item ->
        val type = types[item.itemId]
        val room = roomList.find { it.isSelected }
        when {
            item.itemId == R.id.add_scene -> showSceneEditor(null)
            item.itemId == R.id.add_room -> DeviceSettingsDialog.showRenameDialog(this, getString(R.string.add_room), "") { name ->
                roomList.forEach { it.isSelected = false }
                // The new room becomes the only selected one, so the next device added lands in
                // it.
                roomList.add(Room("room_${System.currentTimeMillis()}", name, true))
                refreshUIs()
                triggerConfigSync()
            }
            type != null && room == null -> Toast.makeText(this, "Add a room first", Toast.LENGTH_SHORT).show()
            type != null && room != null -> {
                // The type's label becomes the device's name and its status starts as Off. The
                // device gets the first known hub id, or null when no hub is known.
                room.devices.add(Device("dev_${System.currentTimeMillis()}", type.label, type, "Off", knownHubIds().firstOrNull()))
                refreshUIs()
                triggerConfigSync()
            }
        }
        true
    }
    popup.show()
}
