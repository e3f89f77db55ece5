/*
 * Asks the default hub service to run the scene; on success it shows a toast, and on any failure
 * it logs the error and runs the scene on the phone instead.
 */
package com.example.jackbot

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RunSceneLocally(private val scene: Scene, private val activity: MainActivity) {
    suspend fun run() {
        try {
            // Uses the default instance, not a hub-specific service.
            val response = RetrofitClient.instance.runScene(scene.id)
            // A non-successful response is thrown, so it gets the same log and phone fallback as a
            // failed request.
            if (response.isSuccessful) {
                TerminalLogger.log("RX <- Hub acknowledged local scene execution", "RECV")
                withContext(Dispatchers.Main) {
                    ShowSceneToast(activity, scene).run()
                }
            } else {
                throw IOException("HTTP ${response.code()}")
            }
        } catch (e: Exception) {
            TerminalLogger.log("Local Scene Error: ${e.message}. Falling back to Phone execution.", "FAIL")
            // The phone fallback, like the toast, runs on the main thread.
            withContext(Dispatchers.Main) {
                ExecuteSceneOnPhone(activity, scene).run()
            }
        }
    }
}
