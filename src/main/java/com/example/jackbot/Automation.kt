package com.example.jackbot

import java.io.Serializable

/**
 * Serializable, so every property type must stay Serializable. isEnabled and lastFired are the
 * only mutable properties; lastFired starts at 0, and the rest of the rule is fixed once built and
 * changes only through copy.
 */
data class Automation(
    val id: String,

    // --- TRIGGER SETTINGS ---
    val triggerType: String = "SENSOR",
    val sensorReadingIndex: Int = 1,    // Which reading to inspect

    // --- CONDITIONAL LOGIC ---
    val condition: String = ">",
    val threshold: Float? = null,         // Float value
    val triggerValue: String? = null,     // String value for non-float triggers

    // --- ACTION TARGETS ---
    val targetDeviceId: String,           // Which device we talk to
    val targetAction: String,             // The action to send to the device
    val elseAction: String? = null,       // Action if the condition is FALSE

    // --- STATUS & CONTROL ---
    var isEnabled: Boolean = true,        // Is the rule currently turned on?

    // --- ADVANCED LOGIC (Scheduling & Timers) ---
    val startTime: String? = null,
    val endTime: String? = null,
    val daysOfWeek: String? = null,
    val delaySeconds: Int = 0,            // Wait X seconds before firing

    // --- NOTIFICATIONS ---
    val notificationMessage: String? = null,
    val isSticky: Boolean = false,

    // --- AND LOGIC (Extra Condition) ---
    val andDeviceId: String? = null,
    val andDeviceState: String? = null,

    // --- INTERNAL STATE ---
    var lastFired: Long = 0               // Timestamp of the last time this fired

) : Serializable
