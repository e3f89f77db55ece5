/*
 * Refreshes the interface and logs completion once a hub sync finishes.
 */
package com.example.jackbot

suspend fun MainActivity.finishHubSync(hubId: String) {
    refreshUIs()
    TerminalLogger.log("Sync complete for hub: $hubId", "SYSTEM")
}
