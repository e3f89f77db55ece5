/*
 * One scene step: a device's target state, with an optional delay.
 */
package com.example.jackbot

data class SceneAction(
    val deviceId: String,
    val deviceName: String,
    val targetState: String,
    val delayMs: Int = 0
)
