package com.example.jackbot

import kotlinx.coroutines.launch

/**
 * Runs a scene's actions from the phone, one device call each, on the main scope.
 */
fun MainActivity.executeSceneByPhone(scene: Scene) {
    scope.launch { runScene(scene) }
}
