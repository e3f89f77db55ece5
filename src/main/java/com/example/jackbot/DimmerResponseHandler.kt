/*
 * On a successful dimmer reply, logs it and starts a config sync. An unsuccessful reply leads to
 * no action here.
 */
package com.example.jackbot

import retrofit2.Response

class DimmerResponseHandler(
    private val response: Response<Unit>,
    private val activity: MainActivity
) {
    fun execute() {
        if (response.isSuccessful) {
            TerminalLogger.log("RX <- 200 OK (Dimmer Set)", "RECV")
            activity.triggerConfigSync()
        }
    }
}
