/*
 * Fills the dialog from the scene, or from blank defaults for a new one. Every device is listed
 * with its room name so actions can be picked. Save builds a new Scene that replaces the one with
 * the same id, or is appended when no scene has that id.
 */
package com.example.jackbot

import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Creates a scene (scene null) or edits one: its name, the devices' actions, global or the
 * selected room's, and whether the hub runs it.
 */
fun MainActivity.showSceneEditor(scene: Scene?) {
    val view = layoutInflater.inflate(R.layout.dialog_edit_scene, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    val etName = view.findViewById<EditText>(R.id.et_scene_name)
    val switchGlobal = view.findViewById<SwitchCompat>(R.id.switch_global_scene)
    val switchLocal = view.findViewById<SwitchCompat>(R.id.switch_local_scene)
    etName.setText(scene?.name ?: "")
    // A new scene (null) gives a null roomId here, so it starts as global.
    switchGlobal.isChecked = scene?.roomId == null
    switchLocal.isChecked = scene?.isLocal ?: false

    // Each device is paired with its room name. The scene's current actions, or an empty list, are
    // passed in as the starting selection.
    val adapter = SceneDeviceSelectionAdapter(roomList.flatMap { room -> room.devices.map { it to room.name } }, scene?.actions ?: emptyList())
    view.findViewById<RecyclerView>(R.id.rv_scene_device_selection).apply {
        layoutManager = LinearLayoutManager(this@showSceneEditor)
        this.adapter = adapter
    }
    view.findViewById<Button>(R.id.btn_scene_select_all).setOnClickListener { adapter.selectAll() }
    view.findViewById<Button>(R.id.btn_scene_deselect_all).setOnClickListener { adapter.deselectAll() }
    view.findViewById<Button>(R.id.btn_save_scene).setOnClickListener {
        val name = etName.text.toString().trim()
        if (name.isEmpty()) {
            etName.error = getString(R.string.scene_name_hint)
            return@setOnClickListener
        }
        // Editing keeps the scene's id and favourite flag. A room scene takes the selected room's
        // id, or null when no room is selected, which makes it read as global.
        val saved = Scene(scene?.id ?: "scene_${System.currentTimeMillis()}", name, adapter.getSelectedActions(), scene?.isFavorite ?: false,
            if (switchGlobal.isChecked) null else roomList.find { it.isSelected }?.id, switchLocal.isChecked)
        val index = sceneList.indexOfFirst { it.id == saved.id }
        // Replacing by id keeps the scene's place in the list; a new id is appended at the end.
        if (index >= 0) sceneList[index] = saved else sceneList.add(saved)
        refreshUIs()
        triggerConfigSync()
        dialog.dismiss()
    }
    dialog.show()
}
