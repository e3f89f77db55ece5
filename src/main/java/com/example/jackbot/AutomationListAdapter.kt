/*
 * Lists automation rules as device-and-rule pairs, turning each pair into one readable sentence
 * and sending switch and delete taps back through the caller's lambdas. The caller owns the list;
 * updateRules swaps in a new one and redraws every row. Device names for the target and the AND
 * device come from the deviceName lambda, so the adapter does no device lookup of its own.
 */
package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Every device's rules, each with its trigger device: a switch to enable it and a delete button.
 */
class AutomationListAdapter(
    private var rules: List<Pair<Device, Automation>>,
    private val deviceName: (String?) -> String,
    private val onToggle: (Automation, Boolean) -> Unit,
    private val onDelete: (Device, Automation) -> Unit
) : RecyclerView.Adapter<AutomationListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_auto_name)
        val tvDescription: TextView = view.findViewById(R.id.tv_auto_description)
        val switchEnabled: SwitchCompat = view.findViewById(R.id.switch_auto_enabled)
        val btnDelete: Button = view.findViewById(R.id.btn_delete_auto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_automation_global, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (device, rule) = rules[position]
        holder.tvName.text = "${device.name} → ${deviceName(rule.targetDeviceId)}"
        // A rule with a threshold is described by its reading index, as in "reading 2 > 30.0"; a
        // rule without one compares the status, as in "status == On".
        val trigger = if (rule.threshold != null) "reading ${rule.sensorReadingIndex} ${rule.condition} ${rule.threshold}" else "status ${rule.condition} ${rule.triggerValue}"
        val and = rule.andDeviceId?.let { " and ${deviceName(it)} is ${rule.andDeviceState}" } ?: ""
        val otherwise = rule.elseAction?.let { ", else $it" } ?: ""
        holder.tvDescription.text = "If $trigger$and: ${rule.targetAction}$otherwise"
        // The old listener is cleared before isChecked is restored, so a recycled row does not
        // call onToggle for the rule it showed before.
        holder.switchEnabled.setOnCheckedChangeListener(null)
        holder.switchEnabled.isChecked = rule.isEnabled
        holder.switchEnabled.setOnCheckedChangeListener { _, checked -> onToggle(rule, checked) }
        holder.btnDelete.setOnClickListener { onDelete(device, rule) }
    }

    override fun getItemCount() = rules.size

    fun updateRules(newRules: List<Pair<Device, Automation>>) {
        rules = newRules
        notifyDataSetChanged()
    }
}
