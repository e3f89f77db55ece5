package com.example.jackbot

/**
 * Saves, then pushes the config to every hub that a device names, and to the hubs that have just
 * lost their last device (so they get their config without it).
 */
fun MainActivity.triggerConfigSync(formerHubs: Collection<String> = emptyList()) {
    saveConfigLocally()
    (roomList.flatMap { it.devices }.mapNotNull { it.hubId } + formerHubs).distinct().forEach { pushConfigToHub(it) }
}
