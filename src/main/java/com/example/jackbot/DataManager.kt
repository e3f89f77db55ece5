package com.example.jackbot

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Manager to handle data persistence using SharedPreferences and Gson.
 * Persistence: saving data so it survives app restart.
 */
object DataManager {
    /**
     * All of these keys live in one prefs file. Hub aliases are stored separately in "HubAliases",
     * keyed by hub id.
     */
    private const val PREFS_NAME = "jackbot_prefs"
    private const val KEY_ROOMS = "saved_rooms"
    private const val KEY_SCENES = "saved_scenes"
    private const val KEY_BASE_URL = "saved_base_url"
    private const val KEY_LOCAL_IP = "local_ip"
    private const val KEY_PUBLIC_IP = "public_ip"
    private const val KEY_IS_REMOTE_MODE = "is_remote_mode"
    private const val KEY_MANUAL_HUBS = "manual_hubs"

    private const val KEY_BIOMETRIC_LOCK = "biometric_lock"

    private val gson = Gson()

    /**
     * Saves rooms and scenes to local storage as JSON strings.
     * Action: This method serializes Room and Scene lists into a simple Key-Value store.
     */
    fun saveData(context: Context, rooms: List<Room>, scenes: List<Scene>) {
        // Both lists are written through one editor, so rooms and scenes are saved together.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Conversion: Objects -> JSON String
        editor.putString(KEY_ROOMS, gson.toJson(rooms))
        editor.putString(KEY_SCENES, gson.toJson(scenes))

        editor.apply() // apply() writes to disk asynchronously to avoid blocking the UI.
    }

    /**
     * Saves the manually entered BaseURL.
     * Action: Persists a single string value.
     */
    fun saveBaseUrl(context: Context, url: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_BASE_URL, url).apply()
    }

    /**
     * Persists the discovered Local and Public IPs.
     */
    fun saveIps(context: Context, local: String, public: String, isRemote: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The local IP, public IP and remote flag are applied as one edit.
        prefs.edit().apply {
            putString(KEY_LOCAL_IP, local)
            putString(KEY_PUBLIC_IP, public)
            putBoolean(KEY_IS_REMOTE_MODE, isRemote)
            apply()
        }
    }

    fun loadLocalIp(context: Context): String {
        // Returns "" when nothing has been saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LOCAL_IP, "") ?: ""
    }

    fun loadPublicIp(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PUBLIC_IP, "") ?: ""
    }

    fun isRemoteMode(context: Context): Boolean {
        // Defaults to false until setRemoteMode or saveIps stores a value.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_REMOTE_MODE, false)
    }

    fun setRemoteMode(context: Context, isRemote: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_REMOTE_MODE, isRemote).apply()
    }

    fun saveManualHubs(context: Context, hubs: List<ManualHub>) {
        val json = gson.toJson(hubs)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_MANUAL_HUBS, json).apply()
    }

    fun loadManualHubs(context: Context): List<ManualHub> {
        val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_MANUAL_HUBS, null)
        if (json == null) return emptyList()
        // A TypeToken keeps the element type. With plain List::class, Gson would fill the list
        // with maps instead of ManualHub objects.
        val type = object : TypeToken<List<ManualHub>>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * Loads the BaseURL from local storage.
     */
    fun loadBaseUrl(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Default value handles the first run of the app.
        return prefs.getString(KEY_BASE_URL, "http://203.0.113.10/") ?: "http://203.0.113.10/"
    }

    /**
     * Loads the saved Rooms and Scenes.
     */
    fun loadRooms(context: Context): List<Room> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val roomsJson = prefs.getString(KEY_ROOMS, null)
        // A missing key yields an empty list. A saved empty list comes back empty too.
        if (roomsJson == null) return emptyList()
        
        // Reconstruction: JSON String -> Room List
        val type = object : TypeToken<List<Room>>() {}.type
        return gson.fromJson(roomsJson, type)
    }

    fun loadScenes(context: Context): List<Scene> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val scenesJson = prefs.getString(KEY_SCENES, null)
        if (scenesJson == null) return emptyList()
        
        // Reconstruction: JSON String -> Scene List
        val type = object : TypeToken<List<Scene>>() {}.type
        return gson.fromJson(scenesJson, type)
    }

    // Hub Renaming Persistence
    fun saveHubAlias(context: Context, hubId: String, alias: String) {
        // The hub id itself is the key, so saving again for the same id overwrites the alias.
        val prefs = context.getSharedPreferences("HubAliases", Context.MODE_PRIVATE)
        prefs.edit().putString(hubId, alias).apply()
    }

    fun getHubAlias(context: Context, hubId: String): String? {
        val prefs = context.getSharedPreferences("HubAliases", Context.MODE_PRIVATE)
        // Null means no alias has been saved for this hub.
        return prefs.getString(hubId, null)
    }

    // Biometric Application Lock Persistence
    fun isBiometricLockEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The lock is off until it is explicitly enabled.
        return prefs.getBoolean(KEY_BIOMETRIC_LOCK, false)
    }

    fun setBiometricLockEnabled(context: Context, enabled: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_BIOMETRIC_LOCK, enabled).apply()
    }
}
