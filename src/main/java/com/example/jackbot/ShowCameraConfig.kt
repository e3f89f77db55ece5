/*
 * Fills the dialog from the camera's current fields and writes them back only on Save, then
 * redraws and syncs the config. Cancel leaves the device untouched.
 */
package com.example.jackbot

import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

/** A camera's name, stream, protocol, login and AI alerts; saved and pushed. */
fun MainActivity.showCameraConfig(camera: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_camera_config, null)
    // Finds an EditText, shows the value (or empty text for null) and returns the field so Save
    // can read it later.
    val field = { id: Int, value: String? -> view.findViewById<EditText>(id).apply { setText(value ?: "") } }
    val name = field(R.id.et_camera_name, camera.name)
    val url = field(R.id.et_stream_url, camera.streamUrl)
    val user = field(R.id.et_camera_user, camera.cameraUser)
    val password = field(R.id.et_camera_password, camera.cameraPassword)
    val protocols = listOf("RTSP", "HTTP")
    val protocol = view.findViewById<Spinner>(R.id.spinner_camera_protocol).apply {
        adapter = ArrayAdapter(this@showCameraConfig, android.R.layout.simple_spinner_dropdown_item, protocols)
        // A protocol not in the list gives index -1, which is clamped to 0, so RTSP is shown.
        setSelection(protocols.indexOf(camera.cameraProtocol).coerceAtLeast(0))
    }
    val alerts = view.findViewById<SwitchCompat>(R.id.switch_ai_alerts).apply { isChecked = camera.aiAlertsEnabled }
    AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.save_settings) { _, _ ->
        camera.name = name.text.toString().trim().ifEmpty { camera.name }
        camera.streamUrl = url.text.toString().trim().ifEmpty { null }
        camera.cameraProtocol = protocol.selectedItem.toString()
        camera.cameraUser = user.text.toString().trim().ifEmpty { null }
        camera.cameraPassword = password.text.toString().ifEmpty { null }
        camera.aiAlertsEnabled = alerts.isChecked
        refreshUIs()
        triggerConfigSync()
    }.setNegativeButton(R.string.cancel, null).show()
}
