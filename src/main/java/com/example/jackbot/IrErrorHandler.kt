/*
 * Logs a failed IR command's exception message under the FAIL tag.
 */
package com.example.jackbot

class IrErrorHandler(private val e: Exception) {
    fun execute() {
        TerminalLogger.log("IR ERR: ${e.message}", "FAIL")
    }
}
