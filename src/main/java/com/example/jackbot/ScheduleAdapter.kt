/*
 * Shows schedules as rows with their time, action text and an on/off switch. A switch change is
 * passed to onToggle together with the schedule bound to that row. The adapter never changes
 * isEnabled itself, so the caller must update its data. The caller can then hand over a new list
 * through updateSchedules, which redraws every row.
 */
package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

class ScheduleAdapter(
    private var schedules: List<Schedule>,
    private val onToggle: (Schedule, Boolean) -> Unit
) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tv_schedule_time)
        val tvAction: TextView = view.findViewById(R.id.tv_schedule_action)
        val switch: SwitchCompat = view.findViewById(R.id.switch_schedule)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val schedule = schedules[position]
        holder.tvTime.text = schedule.time
        holder.tvAction.text = "Action: Turn ${schedule.action}"
        // A recycled row still holds the listener of the schedule it showed before.
        holder.switch.setOnCheckedChangeListener(null)
        // The switch is set while it has no listener, so binding a row never triggers onToggle.
        holder.switch.isChecked = schedule.isEnabled

        // The lambda captures this binding's schedule, so a toggle reports the item currently
        // shown.
        holder.switch.setOnCheckedChangeListener { _, isChecked ->
            onToggle(schedule, isChecked)
        }
    }

    override fun getItemCount() = schedules.size

    fun updateSchedules(newSchedules: List<Schedule>) {
        this.schedules = newSchedules
        notifyDataSetChanged()
    }
}
