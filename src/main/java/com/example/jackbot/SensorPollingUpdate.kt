/*
 * Passes each polled sensor status straight to the activity's sensor update.
 */
package com.example.jackbot

fun sensorPollingUpdate (
    activity: MainActivity,
    status: SensorStatusResponse
) {
    activity.updateSensorsWithRealData(status)
}
