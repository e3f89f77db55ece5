package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends one hub the rooms that hold its devices (with only those devices) and every scene. After
 * a successful push the hub's new config version counts as pulled, since the phone holds it.
 */
fun MainActivity.pushConfigToHub(hubId: String) {
    val rooms = roomList.filter { room -> room.devices.any { it.hubId == hubId } }
        .map { room -> room.copy(devices = room.devices.filter { it.hubId == hubId }.toMutableList()) }
    val scenes = sceneList.toList()
    scope.launch(Dispatchers.IO) {
        try {
            val service = RetrofitClient.getServiceForHub(hubId)
            val roomsResp = service.saveRooms(rooms)
            val scenesResp = service.saveScenes(scenes)
            TerminalLogger.log("RX <- Config push to $hubId: rooms ${roomsResp.code()}, scenes ${scenesResp.code()}", "RECV")
            if (roomsResp.isSuccessful && scenesResp.isSuccessful) {
                service.getConfigVersion().body()?.version?.let { hubVersions[hubId] = it }
            }
        } catch (e: Exception) {
            TerminalLogger.log("Config push to $hubId failed: ${e.message}", "FAIL")
        }
    }
}
