/*
 * Holds one hub's reported state; it is Serializable so a list of them can travel in an Intent
 * extra.
 */
package com.example.jackbot

import java.io.Serializable

data class HubStatus(
    val hubId: String,
    var ipAddress: String,
    var alias: String? = null,
    var isOnline: Boolean = false,
    var rssi: Int = 0,
    var uptime: Long = 0,
    var memory: Long = 0,
    var lastSeen: Long = 0,
    var deviceCount: Int = 0
) : Serializable
