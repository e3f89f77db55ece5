/*
 * Logs a failed dimmer command's exception message under the FAIL tag.
 */
package com.example.jackbot

class DimmerErrorHandler(private val e: Exception) {
    fun execute() {
        TerminalLogger.log("DIM ERR: ${e.message}", "FAIL")
    }
}
