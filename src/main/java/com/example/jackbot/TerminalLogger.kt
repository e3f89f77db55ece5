/*
 * Keeps one process-wide, in-memory log of timestamped lines capped at 100 entries, and pushes the
 * full joined text to a single listener after every change. The init block runs on first access,
 * so the two startup lines always come first.
 */
package com.example.jackbot

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TerminalLogger {
    private val logs = mutableListOf<String>()
    /**
     * Only one listener is kept, and each setListener call replaces the previous one.
     */
    private var listener: ((String) -> Unit)? = null

    init {
        log("Terminal Initialized. Searching for ESP32 on your Wi-Fi...", "SYSTEM")
        log("Ensure your phone and ESP32 are on the same 2.4GHz network.", "SYSTEM")
    }

    fun log(message: String, type: String = "INFO") {
        val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val formattedMsg = "[$timestamp] $type: $message"
        logs.add(formattedMsg)
        // Drops the oldest line once the list exceeds 100, so the 101st entry evicts the first.
        if (logs.size > 100) logs.removeAt(0)
        listener?.invoke(getAllLogs())
    }

    fun getAllLogs(): String = logs.joinToString("\n")

    fun setListener(onLogUpdated: (String) -> Unit) {
        listener = onLogUpdated
        // Pushes the current text at once so a new listener does not wait for the next log call.
        onLogUpdated(getAllLogs())
    }
}
