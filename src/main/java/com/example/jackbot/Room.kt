/*
 * Room holding its devices and a UI selection flag.
 */
package com.example.jackbot

data class Room(
    val id: String,
    val name: String,
    var isSelected: Boolean = false,
    val devices: MutableList<Device> = mutableListOf()
)
