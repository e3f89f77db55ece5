/*
 * Fills the sensor detail dialog from the device's fields, showing placeholders for null values.
 * It offers every light in every room as the auto-light target. The spinner puts "(none)" at
 * position 0, so each light sits at its list index plus one. Save undoes that shift, writes the
 * target and timeout onto the sensor, syncs and closes. The analytics and rule buttons open
 * further dialogs and leave this one open.
 */
package com.example.jackbot

import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A sensor's readings, pins and status; its auto-light target and timeout; its analytics and
 * rules.
 */
fun MainActivity.showSensorDetail(sensor: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_sensor_detail, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    val set = { id: Int, text: String -> view.findViewById<TextView>(id).text = text }
    set(R.id.tv_sensor_detail_name, sensor.name)
    set(R.id.tv_sensor_detail_model, "${sensor.sensorCategory ?: "Sensor"} | ${sensor.sensorModel ?: "-"}")
    set(R.id.tv_reading_1, "Reading 1: ${sensor.sensorReading1 ?: "--"}")
    set(R.id.tv_reading_2, "Reading 2: ${sensor.sensorReading2 ?: "--"}")
    set(R.id.tv_reading_3, "Reading 3: ${sensor.sensorReading3 ?: "--"}")
    set(R.id.tv_sensor_pins, "TX ${sensor.gpioPin ?: "-"} / RX ${sensor.gpioPin2 ?: "-"}")
    set(R.id.tv_sensor_status, sensor.status)

    val targets = roomList.flatMap { it.devices }.filter { it.type == DeviceType.LIGHT }
    val targetSpinner = view.findViewById<Spinner>(R.id.spinner_auto_light_target)
    targetSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("(none)") + targets.map { it.name })
    // indexOfFirst gives -1 when no light has the stored id, including when none is set, and
    // adding one selects "(none)"; a match at index 2 selects position 3.
    targetSpinner.setSelection(targets.indexOfFirst { it.id == sensor.autoLightTargetId } + 1)
    val etTimeout = view.findViewById<EditText>(R.id.et_auto_light_timeout)
    etTimeout.setText(sensor.autoLightTimeout.toString())

    view.findViewById<Button>(R.id.btn_sensor_analytics).setOnClickListener { showAnalytics(sensor) }
    view.findViewById<Button>(R.id.btn_sensor_automation).setOnClickListener { showCreateAutomation(sensor) }
    view.findViewById<Button>(R.id.btn_save_sensor_detail).setOnClickListener {
        // "(none)" at position 0 gives index -1, for which getOrNull returns null and clears the
        // target.
        sensor.autoLightTargetId = targets.getOrNull(targetSpinner.selectedItemPosition - 1)?.id
        // Empty or non-numeric text stores a timeout of 0.
        sensor.autoLightTimeout = etTimeout.text.toString().toIntOrNull() ?: 0
        triggerConfigSync()
        dialog.dismiss()
    }
    dialog.show()
}
