/*
 * Merges one hub status into the shared room list: sensor readings, reported device states, and
 * the hub's entry in hubStatuses. Devices with no hubId count as belonging to whichever hub
 * reports. Each touched device goes into an insertion-ordered set, so its rules run only once,
 * after all its fields are updated, followed by one UI refresh.
 */
package com.example.jackbot

/**
 * Applies a hub's status to its devices (those naming that hub, or none): sensor readings,
 * reported device states, and the hub's own health. Rules of every changed device are checked.
 */
fun MainActivity.updateSensorsWithRealData(status: SensorStatusResponse?) {
    if (status == null) return
    val hubId = status.hubId
    val now = System.currentTimeMillis()
    val hubDevices = roomList.flatMap { it.devices }.filter { it.hubId == null || it.hubId == hubId }
    val changed = linkedSetOf<Device>()

    // Every sensor of the hub takes the same non-null readings and leaves the others as they were.
    // A sensor counts as changed even when the values match. Only reading1, when it parses as a
    // float, is logged for analytics.
    if (status.reading1 != null || status.reading2 != null || status.reading3 != null) {
        hubDevices.filter { it.type == DeviceType.SENSOR }.forEach { sensor ->
            status.reading1?.let { sensor.sensorReading1 = it }
            status.reading2?.let { sensor.sensorReading2 = it }
            status.reading3?.let { sensor.sensorReading3 = it }
            sensor.lastUpdated = now
            status.reading1?.toFloatOrNull()?.let { AnalyticsManager.logData(this, sensor.id, it) }
            changed += sensor
        }
    }
    status.deviceStates?.forEach { (deviceId, state) ->
        hubDevices.filter { it.id == deviceId && it.status != state }.forEach {
            it.status = state
            changed += it
        }
    }
    if (hubId != null) {
        hubStatuses.getOrPut(hubId) { HubStatus(hubId, DataManager.loadBaseUrl(this)) }.apply {
            isOnline = true
            // A field missing from this status keeps its last known value.
            rssi = status.rssi ?: rssi
            uptime = status.uptime ?: uptime
            memory = status.memory ?: memory
            lastSeen = now
            deviceCount = roomList.sumOf { room -> room.devices.count { it.hubId == hubId } }
            alias = DataManager.getHubAlias(this@updateSensorsWithRealData, hubId)
        }
    }
    changed.forEach { checkAutomations(it) }
    refreshUIs()
}
