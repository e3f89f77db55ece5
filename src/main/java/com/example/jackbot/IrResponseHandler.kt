/*
 * Logs an IR command reply under the RECV tag, including the HTTP status code when it failed.
 */
package com.example.jackbot

import retrofit2.Response

class IrResponseHandler(private val response: Response<Unit>) {
    fun execute() {
        if (response.isSuccessful) {
            TerminalLogger.log("RX <- 200 OK (IR Sent)", "RECV")
        } else {
            TerminalLogger.log("RX <- ${response.code()} IR Fail", "RECV")
        }
    }
}
