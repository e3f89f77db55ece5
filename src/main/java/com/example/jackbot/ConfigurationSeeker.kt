package com.example.jackbot

/**
 * Hands what FetchConfigFromSpecificHub pulled from a hub to the sync steps, on the main thread.
 */
object ConfigurationSeeker {
    suspend fun applyRooms(rooms: List<Room>, activity: MainActivity, hubId: String) = activity.syncHubRooms(rooms, hubId)

    suspend fun applyScenes(activity: MainActivity, scenes: List<Scene>) = activity.syncHubScenes(scenes)

    suspend fun applyHubVersion(activity: MainActivity, hubId: String) = activity.finishHubSync(hubId)
}
