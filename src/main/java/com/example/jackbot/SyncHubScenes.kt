package com.example.jackbot

suspend fun MainActivity.syncHubScenes(remoteScenes: List<com.example.jackbot.Scene>) {
    // No hub id is passed, and an empty list still goes to the merge.
    mergeRemoteScenes(remoteScenes)
}
