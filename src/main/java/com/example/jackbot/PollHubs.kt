package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One poll of every hub the app knows: the hub at the saved address, then each enabled manual
 * hub at its local or public address (as remote mode picks).
 */
suspend fun MainActivity.pollHubs() {
    pollHub(null, RetrofitClient.instance, DataManager.loadBaseUrl(this))
    DataManager.loadManualHubs(this).filter { it.isEnabled }.forEach { hub ->
        val url = manualHubUrl(hub)
        hubStatuses.getOrPut(hub.hubId) { HubStatus(hub.hubId, url) }.ipAddress = url
        pollHub(hub.hubId, RetrofitClient.getServiceForHub(hub.hubId, url), url)
    }
}

/**
 * One hub's status, then its config version, whose change makes the app pull the hub's config
 * again; the main hub's entry takes the address in use. A failed call marks the hub offline.
 */
private suspend fun MainActivity.pollHub(hubId: String?, service: SmartHomeApiService, address: String) {
    try {
        val status = withContext(Dispatchers.IO) { service.getStatus() }.body() ?: return
        sensorPollingUpdate(this, status)
        val answeredId = status.hubId ?: return
        if (hubId == null) hubStatuses[answeredId]?.ipAddress = address
        val version = withContext(Dispatchers.IO) { service.getConfigVersion() }.body()?.version
        if (version != null && version != hubVersions[answeredId]) fetchConfigFromSpecificHub(answeredId)
    } catch (e: Exception) {
        hubStatuses.values.filter { it.hubId == hubId || it.ipAddress == address }.forEach { it.isOnline = false }
    }
}
