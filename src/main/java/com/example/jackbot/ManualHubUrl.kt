package com.example.jackbot

/** A manual hub's address: its public one in remote mode (when it has one), else its local one. */
fun MainActivity.manualHubUrl(hub: ManualHub): String =
    if (DataManager.isRemoteMode(this) && hub.publicIp.isNotBlank()) "http://${hub.publicIp}:${hub.publicPort}/"
    else "http://${hub.localIp}:${hub.localPort}/"
