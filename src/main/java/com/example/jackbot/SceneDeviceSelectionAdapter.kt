/*
 * Lists every device with its room as a checkable row and builds a set of scene actions from the
 * rows the user ticks. Actions live in a map keyed by device id and seeded from the initial
 * actions, so each device has at most one action. Rows are recycled, so the map rather than the
 * views holds the choices. Each binding restores a row from the map, then attaches listeners that
 * rebuild that device's entry from the row's spinner and delay field. selectAll and deselectAll
 * edit the map directly and redraw every row.
 */
package com.example.jackbot

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

class SceneDeviceSelectionAdapter(
    private val allDevicesWithRoom: List<Pair<Device, String>>,
    initialActions: List<SceneAction>
) : RecyclerView.Adapter<SceneDeviceSelectionAdapter.ViewHolder>() {

    private val selectedActions = mutableMapOf<String, SceneAction>()

    init {
        // If two initial actions share a device id, the later one replaces the earlier.
        initialActions.forEach { action ->
            selectedActions[action.deviceId] = action
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbSelect: CheckBox = view.findViewById(R.id.cb_device_select)
        val tvName: TextView = view.findViewById(R.id.tv_device_name)
        val tvRoom: TextView = view.findViewById(R.id.tv_room_name)
        val spinner: Spinner = view.findViewById(R.id.spinner_target_state)
        val etDelay: EditText = view.findViewById(R.id.et_action_delay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scene_device_select, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (device, roomName) = allDevicesWithRoom[position]
        holder.tvName.text = device.name
        holder.tvRoom.text = roomName.uppercase(Locale.ROOT)

        // Setup Spinner
        val states = arrayOf("On", "Off", "Open", "Closed", "70°F", "72°F", "Active", "Offline")
        // A new spinner adapter is built on every bind, so the spinner starts from a fresh list
        // each time a row is shown.
        val adapter = ArrayAdapter(holder.itemView.context, android.R.layout.simple_spinner_item, states)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        holder.spinner.adapter = adapter

        // Detach listeners left over from a recycled binding so they don't act on the previous device
        holder.cbSelect.setOnCheckedChangeListener(null)
        (holder.etDelay.tag as? TextWatcher)?.let { holder.etDelay.removeTextChangedListener(it) }

        // Set current selection if exists
        val currentAction = selectedActions[device.id]
        // The checkbox is set while it has no listener, so restoring a row does not write back to
        // the map.
        holder.cbSelect.isChecked = currentAction != null
        
        if (currentAction != null) {
            // A saved targetState not found in states gives -1, and the spinner selection is then
            // left as it is.
            val index = states.indexOf(currentAction.targetState)
            if (index != -1) holder.spinner.setSelection(index)
            holder.etDelay.setText(currentAction.delayMs.toString())
        } else {
            // Unselected devices show 0, the same delay an unreadable field produces when saved.
            holder.etDelay.setText("0")
        }

        holder.cbSelect.setOnCheckedChangeListener { _, isChecked ->
            updateSelectedAction(device, holder, isChecked)
        }

        holder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only a checked row is saved, so changing an unchecked row's state or delay
                // leaves the map untouched until the box is ticked.
                if (holder.cbSelect.isChecked) {
                    updateSelectedAction(device, holder, true)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val delayWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (holder.cbSelect.isChecked) {
                    updateSelectedAction(device, holder, true)
                }
            }
        }
        holder.etDelay.addTextChangedListener(delayWatcher)
        holder.etDelay.tag = delayWatcher
    }

    /**
     * Reads the row's current views, so it is only correct while holder is still bound to this
     * device.
     */
    private fun updateSelectedAction(device: Device, holder: ViewHolder, isChecked: Boolean) {
        if (isChecked) {
            val state = holder.spinner.selectedItem.toString()
            // Text that is not a whole Int, such as 1.5 or a number too large for Int, becomes a
            // delay of 0.
            val delay = holder.etDelay.text.toString().toIntOrNull() ?: 0
            selectedActions[device.id] = SceneAction(
                deviceId = device.id,
                deviceName = device.name,
                targetState = state,
                delayMs = delay
            )
        } else {
            selectedActions.remove(device.id)
        }
    }

    override fun getItemCount() = allDevicesWithRoom.size

    /**
     * The result is a copy in the map's insertion order, and a replaced entry keeps its original
     * place.
     */
    fun getSelectedActions(): List<SceneAction> {
        return selectedActions.values.toList()
    }

    /**
     * Adds an action with state On for each device not yet chosen, passing only id, name and
     * state, and leaves existing actions unchanged.
     */
    fun selectAll() {
        allDevicesWithRoom.forEach { (device, _) ->
            if (!selectedActions.containsKey(device.id)) {
                selectedActions[device.id] = SceneAction(device.id, device.name, "On")
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Empties the map, so every rebound row shows unchecked with a delay of 0.
     */
    fun deselectAll() {
        selectedActions.clear()
        notifyDataSetChanged()
    }
}
