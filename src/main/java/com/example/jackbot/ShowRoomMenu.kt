/*
 * Position 0 renames the room by swapping in a renamed copy at the same index. Position 1 removes
 * it and, if it was selected, selects the first remaining room.
 */
package com.example.jackbot

import androidx.appcompat.app.AlertDialog

/**
 * A long press on a room: rename or remove it.
 */
fun MainActivity.showRoomMenu(room: Room) {
    AlertDialog.Builder(this).setTitle(room.name)
        .setItems(arrayOf(getString(R.string.rename_room), getString(R.string.remove_room))) { _, which ->
            if (which == 0) {
                DeviceSettingsDialog.showRenameDialog(this, getString(R.string.rename_room), room.name) { name ->
                    roomList[roomList.indexOf(room)] = room.copy(name = name)
                    refreshUIs()
                    triggerConfigSync()
                }
            } else {
                roomList.remove(room)
                if (room.isSelected) roomList.firstOrNull()?.isSelected = true
                refreshUIs()
                // Passes the hub ids of the removed room's devices, skipping devices that have no
                // hub.
                triggerConfigSync(room.devices.mapNotNull { it.hubId })
            }
        }.show()
}
