package com.example.jackbot

/** The hubs the app knows: those that answered its polls, and the manual ones. */
fun MainActivity.knownHubIds(): List<String> =
    (hubStatuses.keys + DataManager.loadManualHubs(this).map { it.hubId }).distinct()
