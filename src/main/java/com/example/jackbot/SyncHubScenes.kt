package com.example.jackbot

private suspend fun MainActivity.syncHubScenes(remoteScenes: List<com.example.jackbot.Scene>) {
    // No hub id is passed, and an empty list still goes to the merge.
    mergeRemoteScenes(remoteScenes)
}
