/*
 * Shows a device's schedules in a list backed by the device's own schedule list, so switching or
 * adding a schedule changes the device itself before triggerConfigSync saves and pushes it. A
 * device without schedules first gets an empty list attached, so later additions are kept on it.
 * Adding runs a 24-hour time picker that opens at 07:00, then an On/Off choice.
 */
package com.example.jackbot

import android.app.TimePickerDialog
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * A device's schedules: add one (a time, then On or Off), or switch one on or off.
 */
fun MainActivity.showScheduler(device: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_scheduler, null)
    view.findViewById<TextView>(R.id.tv_scheduler_title).text = "${getString(R.string.schedule_label)}: ${device.name}"
    val schedules = device.schedules ?: mutableListOf<Schedule>().also { device.schedules = it }
    val adapter = ScheduleAdapter(schedules) { schedule, enabled ->
        schedule.isEnabled = enabled
        triggerConfigSync()
    }
    view.findViewById<RecyclerView>(R.id.rv_schedules).apply {
        layoutManager = LinearLayoutManager(this@showScheduler)
        this.adapter = adapter
    }
    view.findViewById<Button>(R.id.btn_add_schedule).setOnClickListener {
        TimePickerDialog(this, { _, hour, minute ->
            val time = String.format(Locale.ROOT, "%02d:%02d", hour, minute)
            AlertDialog.Builder(this).setTitle(time).setItems(arrayOf("On", "Off")) { _, which ->
                schedules.add(Schedule("sched_${System.currentTimeMillis()}", time, if (which == 0) "On" else "Off"))
                adapter.updateSchedules(schedules)
                triggerConfigSync()
            }.show()
        }, 7, 0, true).show()
    }
    AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.close, null).show()
}
