/*
 * Holds one timed action, which Gson reads from the JSON keys time, state and enabled.
 */
package com.example.jackbot

import com.google.gson.annotations.SerializedName

data class Schedule(
    val id: String,
    @SerializedName("time") val time: String,
    @SerializedName("state") val action: String,
    @SerializedName("enabled") var isEnabled: Boolean = true
)
