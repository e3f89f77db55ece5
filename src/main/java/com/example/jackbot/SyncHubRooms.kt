package com.example.jackbot

suspend fun MainActivity.syncHubRooms(remoteRooms: List<Room>, hubId: String) {
    if (remoteRooms.isNotEmpty()) {
        // Hub has rooms: merge them into the local list
        mergeRemoteRooms(remoteRooms, hubId)
    } else {
        // Hub is empty: push the local devices that belong to it
        val hasLocalContent = roomList.any { room -> room.devices.any { it.hubId == hubId } }
        // An empty hub with no matching local devices is left untouched.
        if (hasLocalContent) pushConfigToHub(hubId)
    }
}
