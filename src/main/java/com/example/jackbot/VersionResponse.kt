package com.example.jackbot

/**
 * The hub's config version, which rises with each save of its rooms or scenes.
 */
data class VersionResponse(
    val version: Int? = null
)
