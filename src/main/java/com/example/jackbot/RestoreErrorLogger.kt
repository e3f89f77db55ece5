/*
 * Logs a restore exception's message under the FAIL tag.
 */
package com.example.jackbot

class RestoreErrorLogger(private val e: Exception) {
    fun execute() {
        TerminalLogger.log("Restore Error: ${e.message}", "FAIL")
    }
}
