package com.example.jackbot

import android.net.Uri
import android.widget.Toast
import com.google.gson.Gson

/**
 * Replaces the rooms and scenes with those of a picked config file, then saves and pushes them;
 * hub addresses in the file are kept and applied, as the hub address dialog does.
 */
fun MainActivity.importConfig(uri: Uri) {
    val gson = Gson()
    val imported = try {
        val text = contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
        val config: Map<String, Any> = gson.fromJson(text, ConfigMapType().type)
        val rooms: List<Room> = gson.fromJson(gson.toJson(config.getValue("rooms")), RoomListType().type)
        val scenes: List<Scene> = gson.fromJson(gson.toJson(config["scenes"] ?: emptyList<Any>()), SceneListType().type)
        Triple(rooms, scenes, config)
    } catch (e: Exception) {
        null
    }
    if (imported == null) {
        Toast.makeText(this, "Not a config file", Toast.LENGTH_SHORT).show()
        return
    }
    roomList.clear()
    roomList.addAll(imported.first)
    sceneList.clear()
    sceneList.addAll(imported.second)
    if (roomList.none { it.isSelected }) roomList.firstOrNull()?.isSelected = true
    val config = imported.third
    if ("local_ip" in config || "public_ip" in config) {
        DataManager.saveIps(this, config["local_ip"] as? String ?: DataManager.loadLocalIp(this),
            config["public_ip"] as? String ?: DataManager.loadPublicIp(this), DataManager.isRemoteMode(this))
        applyHubAddress()
    }
    refreshUIs()
    triggerConfigSync()
    TerminalLogger.log("Config imported: ${roomList.size} rooms, ${sceneList.size} scenes", "SYSTEM")
}
