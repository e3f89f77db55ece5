/*
 * Keeps one WebSocket to the hub on port 81 and routes each incoming text frame to one of three
 * consumers. JSON typed "sync" goes to the sync callback, and JSON typed "motion" goes to the
 * motion callback. Everything else, whether non-JSON or JSON of another type, goes to the
 * onLogReceived function given to startStream. startStream closes any earlier socket before
 * opening a new one, and sendCommand writes to whichever socket is current.
 */
package com.example.jackbot

import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

/**
 * Manager to handle real-time console streaming from the Hub via WebSocket.
 */
class ConsoleStreamManager {

    /**
     * A read timeout of zero disables it, so a console that stays quiet for a long time is not
     * dropped for lack of incoming data.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
    
    private var webSocket: WebSocket? = null

    /**
     * Connects to the Hub's WebSocket console on port 81.
     */
    fun startStream(hubIp: String, onLogReceived: (String) -> Unit) {
        stopStream()

        val cleanHost = hubIp
            .removePrefix("http://")
            .removePrefix("https://")
            .substringBefore("/")
            .substringBefore(":") // Extract just the IP

        val wsUrl = "ws://$cleanHost:81/"

        Log.d("ConsoleStream", "Connecting to WebSocket: $wsUrl")
        val request = Request.Builder().url(wsUrl).build()

        // OkHttp calls these listener methods on its own background thread, so onLogReceived and
        // both callbacks run off the main thread.
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.d("ConsoleStream", "WebSocket Opened")
                onLogReceived("[SYSTEM] Connected to Hub Console Stream...")
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    val json = JSONObject(text)
                    val type = json.optString("type")
                    
                    if (type == "sync") {
                        // getString throws when "device" or "state" is missing. The catch below
                        // then swallows it, and the raw text falls through to the console log.
                        val deviceId = json.getString("device")
                        val state = json.getString("state")
                        // If no sync callback has been set yet, the message is still consumed here
                        // and never reaches the log. The motion branch behaves the same way.
                        syncCallback?.invoke(deviceId, state)
                        // Sync messages go to the callback only, not to the console
                        return
                    } else if (type == "motion") {
                        val deviceId = json.getString("device")
                        val msgName = json.optString("detected", "motion")
                        motionCallback?.invoke(deviceId, msgName)
                        return
                    }
                } catch (e: Exception) {
                    // Not JSON, just raw console log
                }
                // Reached for non-JSON text, for JSON whose type is neither "sync" nor "motion",
                // and for sync or motion messages missing a required field.
                onLogReceived(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Log.d("ConsoleStream", "WebSocket Closed: $reason")
                onLogReceived("[SYSTEM] Stream Closed.")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e("ConsoleStream", "WebSocket Failure: ${t.message}", t)
                onLogReceived("[ERROR] Stream disconnected: ${t.message}")
            }
        })
    }

    /**
     * Sends a command back to the Hub.
     */
    fun sendCommand(command: String) {
        // Does nothing when no socket is open. The text is sent as-is, with no JSON wrapping.
        webSocket?.send(command)
    }

    private var motionCallback: ((String, String) -> Unit)? = null
    private var syncCallback: ((String, String) -> Unit)? = null

    fun setSyncCallback(callback: (String, String) -> Unit) {
        syncCallback = callback
    }

    fun setMotionCallback(callback: (String, String) -> Unit) {
        motionCallback = callback
    }

    fun stopStream() {
        // Code 1000 is the WebSocket normal-closure status.
        webSocket?.close(1000, "User closed console")
        webSocket = null
    }
}
