package com.example.jackbot

/**
 * Data class representing a single value (Float) recorded at a specific
 * moment (Timestamp/Long).
 */
data class DataPoint(
    val timestamp: Long,
    val value: Float
)
