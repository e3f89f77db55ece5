/*
 * Shows a short toast naming the scene the hub is executing.
 */
package com.example.jackbot

import android.widget.Toast

class ShowSceneToast(private val activity: MainActivity, private val scene: Scene) {
    fun run() {
        Toast.makeText(activity, "Hub Executing: ${scene.name}", Toast.LENGTH_SHORT).show()
    }
}
