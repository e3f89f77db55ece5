package com.example.jackbot

/**
 * Merges a hub's rooms into the local ones by room id, and their devices by device id; every
 * device that comes from the hub takes its hub id. Then saves.
 */
fun MainActivity.mergeRemoteRooms(rooms: List<Room>, hubId: String) {
    rooms.forEach { remote ->
        val devices = remote.devices.onEach { it.hubId = hubId }
        val local = roomList.find { it.id == remote.id }
        if (local == null) {
            roomList.add(remote.copy(isSelected = roomList.isEmpty()))
            return@forEach
        }
        devices.forEach { device ->
            val index = local.devices.indexOfFirst { it.id == device.id }
            if (index >= 0) local.devices[index] = device else local.devices.add(device)
        }
    }
    saveConfigLocally()
}
