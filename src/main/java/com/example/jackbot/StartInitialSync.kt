package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the hub at the saved address for its status, then hands it to initialSyncComplete; a hub
 * that answered then keeps its console stream open.
 */
fun MainActivity.startInitialSync() = scope.launch {
    val address = DataManager.loadBaseUrl(this@startInitialSync)
    TerminalLogger.log("TX -> Initial sync with $address", "SEND")
    val status = try {
        withContext(Dispatchers.IO) { RetrofitClient.instance.getStatus() }.body()
    } catch (e: Exception) {
        TerminalLogger.log("Initial sync failed: ${e.message}", "FAIL")
        null
    }
    initialSyncComplete(this@startInitialSync, status)
    if (status != null) startLiveStream(address)
}
