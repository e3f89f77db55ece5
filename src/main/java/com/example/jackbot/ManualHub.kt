/*
 * Connection settings for one hub, local and public, with both ports defaulting to 80.
 */
package com.example.jackbot

data class ManualHub(
    val hubId: String,
    var localIp: String,
    var localPort: Int = 80,
    var publicIp: String,
    var publicPort: Int = 80,
    var isEnabled: Boolean = true
)
