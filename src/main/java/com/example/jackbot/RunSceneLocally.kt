package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RunSceneLocally(private val scene: Scene, private val activity: MainActivity) {
    suspend fun run() {
        try {
            // Always the default instance, never a per-hub service.
            val response = RetrofitClient.instance.runScene(scene.id)
            // A non-successful response gets no log and no phone fallback; only exceptions trigger
            // it.
            if (response.isSuccessful) {
                TerminalLogger.log("RX <- Hub acknowledged local scene execution", "RECV")
                withContext(Dispatchers.Main) {
                    ShowSceneToast(activity, scene).run()
                }
            }
        } catch (e: Exception) {
            TerminalLogger.log("Local Scene Error: ${e.message}. Falling back to Phone execution.", "FAIL")
            // The phone fallback runs on the main thread.
            withContext(Dispatchers.Main) {
                ExecuteSceneOnPhone(activity, scene).run()
            }
        }
    }
}
