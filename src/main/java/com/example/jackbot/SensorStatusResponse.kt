/*
 * Holds a hub status reply. Only hub_id is read from a renamed JSON key, and every property may be
 * null.
 */
package com.example.jackbot

import com.google.gson.annotations.SerializedName

data class SensorStatusResponse(
    @SerializedName("hub_id") val hubId: String? = null,
    val reading1: String? = null,
    val reading2: String? = null,
    val reading3: String? = null,
    val deviceStates: Map<String, String>? = null,
    val rssi: Int? = null,
    val uptime: Long? = null,
    val memory: Long? = null
)
