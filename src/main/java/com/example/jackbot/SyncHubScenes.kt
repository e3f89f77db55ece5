/*
 * Hands remote scenes to mergeRemoteScenes, with no filtering by hub here.
 */
package com.example.jackbot

suspend fun MainActivity.syncHubScenes(remoteScenes: List<Scene>) {
    mergeRemoteScenes(remoteScenes)
}
