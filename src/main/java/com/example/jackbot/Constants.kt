package com.example.jackbot

/**
 * Singleton Object to hold global app configurations.
 */
object Constants {
    /**
     * The API Key used for communication between the App and the Server.
     */
    const val API_KEY = "YOUR_API_KEY"
}
