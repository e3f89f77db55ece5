package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Pulls rooms, scenes and the config version from one hub, off the main thread.
 */
fun MainActivity.fetchConfigFromSpecificHub(hubId: String) {
    scope.launch(Dispatchers.IO) {
        FetchConfigFromSpecificHub(RetrofitClient.getServiceForHub(hubId), this@fetchConfigFromSpecificHub, hubId).run()
    }
}
