package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One poll of the hub at the saved address: its status, then its config version, whose change
 * makes the app pull the hub's config again. A failed call marks the hub offline.
 */
suspend fun MainActivity.pollHubs() {
    val service = RetrofitClient.instance
    val address = DataManager.loadBaseUrl(this)
    try {
        val status = withContext(Dispatchers.IO) { service.getStatus() }.body() ?: return
        sensorPollingUpdate(this, status)
        val hubId = status.hubId ?: return
        val version = withContext(Dispatchers.IO) { service.getConfigVersion() }.body()?.version
        if (version != null && version != hubVersions[hubId]) fetchConfigFromSpecificHub(hubId)
    } catch (e: Exception) {
        hubStatuses.values.filter { it.ipAddress == address }.forEach { it.isOnline = false }
    }
}
