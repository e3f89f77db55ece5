package com.example.jackbot

/**
 * Merges a hub's scenes into the local ones by scene id, then saves.
 */
fun MainActivity.mergeRemoteScenes(scenes: List<Scene>) {
    scenes.forEach { remote ->
        val index = sceneList.indexOfFirst { it.id == remote.id }
        if (index >= 0) sceneList[index] = remote else sceneList.add(remote)
    }
    saveConfigLocally()
}
