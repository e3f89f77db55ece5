package com.example.jackbot

fun initialSyncComplete(
    activity: MainActivity,
    status: SensorStatusResponse?
) {
    activity.updateSensorsWithRealData(status)
    // status may be null, in which case the log shows Unknown and no config is fetched.
    val syncedHubId = status?.hubId ?: "Unknown"
    TerminalLogger.log("Initial Sync Complete (Hub: $syncedHubId)", "SYSTEM")

    // Load the config from the hub that answered
    status?.hubId?.let {
        activity.fetchConfigFromSpecificHub(it)
    }
}
