/*
 * Fetches rooms, scenes and the config version from one hub's service in order, and passes each
 * result to ConfigurationSeeker on the main thread. Each step is skipped only when its own
 * response fails, so a rooms failure does not block scenes. Any thrown exception ends the sequence
 * and is logged with the hub id.
 */
package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchConfigFromSpecificHub(
    private val targetService: SmartHomeApiService,
    private val activity: MainActivity,
    private val hubId: String
) {
    suspend fun run() {
        try {
            val roomsResp = targetService.getRooms()
            if (roomsResp.isSuccessful && roomsResp.body() != null) {
                withContext(Dispatchers.Main) {
                    ConfigurationSeeker.applyRooms(roomsResp.body()!!, activity, hubId)
                }
            }

            val scenesResp = targetService.getScenes()
            if (scenesResp.isSuccessful && scenesResp.body() != null) {
                withContext(Dispatchers.Main) {
                    ConfigurationSeeker.applyScenes(activity, scenesResp.body()!!)
                }
            }

            val versionResp = targetService.getConfigVersion()
            if (versionResp.isSuccessful) {
                // A missing body or version keeps the stored version, or 0 when none is stored;
                // for example, a first fetch with an empty body records 0.
                val remoteVersion = versionResp.body()?.version ?: activity.hubVersions[hubId] ?: 0
                activity.hubVersions[hubId] = remoteVersion
            }
            // This runs even when the version request failed, so it uses whatever hubVersions
            // already holds.
            withContext(Dispatchers.Main) {
                ConfigurationSeeker.applyHubVersion(activity, hubId)
            }
        } catch (e: Exception) {
            TerminalLogger.log("Config fetch from $hubId failed: ${e.message}", "FAIL")
        }
    }
}
