/*
 * Builds every spinner from fixed lists or the flattened device list, so spinner positions line up
 * with list indexes. Save checks the threshold and builds one Automation from the widgets. It then
 * appends the rule to the trigger device, creating the list when it is null. When a message is set
 * on API 33 or later it asks for the notification permission, then redraws, syncs and closes.
 */
package com.example.jackbot

import android.Manifest
import android.os.Build
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat

/**
 * A new rule on a trigger device: a sensor's reading against a number, any other device's status
 * against a state; its target and actions, time window, delay, notification and AND condition.
 */
fun MainActivity.showCreateAutomation(device: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_create_automation, null)
    val dialog = AlertDialog.Builder(this).setTitle(device.name).setView(view).create()
    // A fixed snapshot of all devices in room order. Positions in the target and AND spinners are
    // looked up in it on Save.
    val devices = roomList.flatMap { it.devices }
    val actions = listOf("On", "Off", "Open", "Closed", "Locked", "Unlocked")
    val none = "(none)"
    val spinner = { id: Int, items: List<String> ->
        view.findViewById<Spinner>(id).apply {
            adapter = ArrayAdapter(this@showCreateAutomation, android.R.layout.simple_spinner_dropdown_item, items)
        }
    }
    val text = { id: Int -> view.findViewById<EditText>(id).text.toString().trim() }
    val readingIndex = spinner(R.id.spinner_reading_index, listOf("1", "2", "3"))
    val condition = spinner(R.id.spinner_condition, listOf(">", "<", "=", "!=", ">=", "<="))
    val target = spinner(R.id.spinner_target_device, devices.map { it.name })
    val targetAction = spinner(R.id.spinner_target_action, actions)
    // "(none)" sits at position 0 here and in the AND spinner, so every real entry is shifted down
    // by one.
    val elseAction = spinner(R.id.spinner_else_action, listOf(none) + actions)
    val andDevice = spinner(R.id.spinner_and_device, listOf(none) + devices.map { it.name })
    val andState = spinner(R.id.spinner_and_state, actions + "Active")

    view.findViewById<Button>(R.id.btn_save_automation).setOnClickListener {
        val thresholdText = text(R.id.et_threshold)
        val threshold = thresholdText.toFloatOrNull()
        // Sensors need a number. Other devices accept any non-empty text, which becomes the state
        // to match. For example, "abc" passes for a lock but not for a sensor.
        if ((device.type == DeviceType.SENSOR && threshold == null) || thresholdText.isEmpty()) {
            Toast.makeText(this, "Threshold must be a number (a state for non-sensors)", Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        // Position 0 is "(none)", which gives index -1 and so a null id. Position 3 maps to
        // devices[2].
        val andDeviceId = devices.getOrNull(andDevice.selectedItemPosition - 1)?.id
        // The reading index is the spinner position plus one, so 1 to 3. A sensor keeps its number
        // as threshold, and any other device keeps the text as triggerValue. Blank time, day and
        // message fields become null, and a delay that won't parse becomes 0.
        val rule = Automation(
            id = "auto_${System.currentTimeMillis()}",
            triggerType = if (device.type == DeviceType.SENSOR) "SENSOR" else "STATE",
            sensorReadingIndex = readingIndex.selectedItemPosition + 1,
            condition = condition.selectedItem.toString(),
            threshold = if (device.type == DeviceType.SENSOR) threshold else null,
            triggerValue = if (device.type == DeviceType.SENSOR) null else thresholdText,
            targetDeviceId = devices[target.selectedItemPosition].id,
            targetAction = targetAction.selectedItem.toString(),
            elseAction = elseAction.selectedItem.toString().takeIf { it != none },
            startTime = text(R.id.et_start_time).ifEmpty { null },
            endTime = text(R.id.et_end_time).ifEmpty { null },
            daysOfWeek = text(R.id.et_days_of_week).ifEmpty { null },
            delaySeconds = text(R.id.et_delay).toIntOrNull() ?: 0,
            notificationMessage = text(R.id.et_notification).ifEmpty { null },
            isSticky = view.findViewById<SwitchCompat>(R.id.switch_sticky).isChecked,
            andDeviceId = andDeviceId,
            andDeviceState = andDeviceId?.let { andState.selectedItem.toString() }
        )
        (device.automations ?: mutableListOf<Automation>().also { device.automations = it }).add(rule)
        // Only rules with a message ask for the permission, and only from API 33, where posting
        // notifications needs a runtime grant.
        if (rule.notificationMessage != null && Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), MainActivity.REQUEST_NOTIFICATIONS)
        }
        refreshUIs()
        triggerConfigSync()
        dialog.dismiss()
    }
    dialog.show()
}
