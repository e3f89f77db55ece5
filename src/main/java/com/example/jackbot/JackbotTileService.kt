/*
 * Drives a Quick Settings tile that mirrors and toggles the first favorite device across all saved
 * rooms. Each time the tile starts listening, its label and state are refreshed from stored data.
 * A tap sends the opposite status to the device's hub on a background coroutine, saves it on
 * success, then redraws the tile on the main thread.
 */
package com.example.jackbot

import android.content.Context
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JackbotTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        updateTileState()
    }

    /**
     * Scans rooms in stored order and uses the first device marked favorite; a status of "On" or
     * "Active" lights the tile, and anything else leaves it inactive.
     */
    private fun updateTileState() {
        val tile = qsTile ?: return
        val context = applicationContext
        val rooms = DataManager.loadRooms(context)
        val allDevices = rooms.flatMap { it.devices }
        val favorite = allDevices.firstOrNull { it.isFavorite }

        if (favorite != null) {
            tile.label = favorite.name
            tile.state = if (favorite.status == "On" || favorite.status == "Active") {
                Tile.STATE_ACTIVE
            } else {
                Tile.STATE_INACTIVE
            }
        } else {
            tile.label = "No Favorites"
            tile.state = Tile.STATE_UNAVAILABLE
        }
        tile.updateTile()
    }

    override fun onClick() {
        super.onClick()
        val context = applicationContext
        RetrofitClient.init(context)
        val rooms = DataManager.loadRooms(context)
        val allDevices = rooms.flatMap { it.devices }
        val favorite = allDevices.firstOrNull { it.isFavorite } ?: return

        // The toggle is decided from the tile's displayed state, so an inactive tile sends "On"
        // and an active one sends "Off".
        val isActive = qsTile.state == Tile.STATE_ACTIVE
        val newStatus = if (isActive) "Off" else "On"

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val hubId = favorite.hubId
                val deviceService = if (hubId != null) {
                    RetrofitClient.getServiceForHub(hubId)
                } else {
                    RetrofitClient.instance
                }

                val response = deviceService.controlDevice(favorite.id, newStatus, favorite.gpioPin, favorite.hubId)
                if (response.isSuccessful) {
                    // The favorite is the same object held inside rooms, so saving rooms persists
                    // the new status, which updateTileState then reloads and shows.
                    favorite.status = newStatus
                    DataManager.saveData(context, rooms, DataManager.loadScenes(context))
                    launch(Dispatchers.Main) {
                        updateTileState()
                    }
                }
            } catch (e: Exception) {
                // Failed requests leave the tile unchanged
            }
        }
    }
}
