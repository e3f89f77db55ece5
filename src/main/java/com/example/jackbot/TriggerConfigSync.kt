package com.example.jackbot

/**
 * Saves, then pushes the config to every hub that a device names.
 */
fun MainActivity.triggerConfigSync() {
    saveConfigLocally()
    roomList.flatMap { it.devices }.mapNotNull { it.hubId }.distinct().forEach { pushConfigToHub(it) }
}
