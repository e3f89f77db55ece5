package com.example.jackbot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A tap on a scene: a local scene runs on the hub (falling back to the phone when the hub can't
 * be reached or refuses it), any other on the phone.
 */
fun MainActivity.runSceneFromList(scene: Scene) {
    TerminalLogger.log("Scene: ${scene.name}", "SCENE")
    if (scene.isLocal) {
        scope.launch(Dispatchers.IO) { RunSceneLocally(scene, this@runSceneFromList).run() }
    } else {
        executeSceneByPhone(scene)
    }
}
