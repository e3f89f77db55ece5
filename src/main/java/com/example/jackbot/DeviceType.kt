/*
 * Lists device kinds, each carrying a display label and a one-letter icon code, and is
 * Serializable.
 */
package com.example.jackbot

import java.io.Serializable

enum class DeviceType(val label: String, val iconLetter: String) : Serializable {
    LIGHT("LIGHTING", "L"),
    CLIMATE("CLIMATE", "C"),
    SHADE("SHADE", "S"),
    CCTV("CCTV", "V"),
    MEDIA("MEDIA", "A"),
    SENSOR("SENSOR", "R"),
    DOOR_LOCK("DOOR LOCK", "D"),
    FAN("FAN", "F")
}
