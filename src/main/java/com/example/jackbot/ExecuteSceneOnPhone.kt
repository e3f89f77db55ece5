/*
 * Hands the scene to the activity to run on the phone.
 */
package com.example.jackbot

class ExecuteSceneOnPhone(private val activity: MainActivity, private val scene: Scene) {
    fun run() {
        activity.executeSceneByPhone(scene)
    }
}
