/*
 * Named scene of device actions, optionally tied to a room.
 */
package com.example.jackbot

data class Scene(
    val id: String,
    val name: String,
    val actions: List<SceneAction>,
    var isFavorite: Boolean = false,
    val roomId: String? = null,
    var isLocal: Boolean = false
)
