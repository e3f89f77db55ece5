/*
 * Shows a three-item dialog for one scene. The chosen index picks the action. Every choice,
 * including opening the editor, is followed straight away by a UI refresh and a config sync.
 */
package com.example.jackbot

import androidx.appcompat.app.AlertDialog

/**
 * A long press on a scene: edit, favourite, or delete it.
 */
fun MainActivity.showSceneMenu(scene: Scene) {
    val favorite = getString(if (scene.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites)
    AlertDialog.Builder(this).setTitle(scene.name).setItems(arrayOf(getString(R.string.configure_scene), favorite, "Delete")) { _, which ->
        when (which) {
            0 -> showSceneEditor(scene)
            1 -> scene.isFavorite = !scene.isFavorite
            2 -> sceneList.remove(scene)
        }
        refreshUIs()
        triggerConfigSync()
    }.show()
}
