/*
 * Binds a list of hub status records to RecyclerView rows. Each row shows the hub's identity,
 * address and connection state, its signal, uptime, memory and device count, and six action
 * buttons. The hosting screen supplies one callback per button and pushes fresh lists through
 * updateHubs, which swaps the backing list and redraws every row. A button click hands that row's
 * HubStatus to the matching callback.
 */
package com.example.jackbot

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * Holds the current list and the six per-action callbacks; the adapter never acts on a hub itself
 * and only forwards the clicked row's record.
 */
class HubStatusAdapter(
    private var hubs: List<HubStatus>,
    private val onRebootClick: (HubStatus) -> Unit,
    private val onConsoleClick: (HubStatus) -> Unit,
    private val onBackupClick: (HubStatus) -> Unit,
    private val onRestoreClick: (HubStatus) -> Unit,
    private val onOtaClick: (HubStatus) -> Unit,
    private val onRenameClick: (HubStatus) -> Unit
) : RecyclerView.Adapter<HubStatusAdapter.ViewHolder>() {

    /**
     * Looks up each child view once, when the row is inflated, so binding only has to assign
     * values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvId: TextView = view.findViewById(R.id.tv_hub_id)
        val tvOnline: TextView = view.findViewById(R.id.tv_hub_online)
        val tvAddress: TextView = view.findViewById(R.id.tv_hub_address)
        val tvRssi: TextView = view.findViewById(R.id.tv_hub_rssi)
        val tvUptime: TextView = view.findViewById(R.id.tv_hub_uptime)
        val tvMemory: TextView = view.findViewById(R.id.tv_hub_memory)
        val tvDevices: TextView = view.findViewById(R.id.tv_hub_devices)
        val btnReboot: Button = view.findViewById(R.id.btn_reboot_hub)
        val btnConsole: Button = view.findViewById(R.id.btn_hub_console)
        val btnBackup: Button = view.findViewById(R.id.btn_hub_backup)
        val btnRestore: Button = view.findViewById(R.id.btn_hub_restore)
        val btnOta: Button = view.findViewById(R.id.btn_hub_ota)
        val btnRename: Button = view.findViewById(R.id.btn_hub_rename)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hub_status, parent, false)
        return ViewHolder(view)
    }

    /**
     * Sets every text, color, enabled flag and alpha in both branches because recycled holders
     * keep whatever the previous row left, so skipping one would leak another hub's state into
     * this row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hub = hubs[position]
        // With an alias the row reads like "Kitchen (hub1)"; without one it shows only the hub id.
        holder.tvId.text = if (hub.alias != null) "${hub.alias} (${hub.hubId})" else hub.hubId
        holder.tvAddress.text = hub.ipAddress
        
        val context = holder.itemView.context
        
        if (hub.isOnline) {
            holder.tvOnline.text = "ONLINE"
            holder.tvOnline.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light))
            
            holder.tvRssi.text = "WiFi Signal: ${hub.rssi} dBm"
            holder.tvUptime.text = "Uptime: ${formatUptime(hub.uptime)}"
            // Integer division drops the remainder, so 2047 displays as 1 KB.
            holder.tvMemory.text = "Free Memory: ${hub.memory / 1024} KB"
            holder.tvDevices.text = "Attached Devices: ${hub.deviceCount}"
            
            holder.btnReboot.isEnabled = true
            holder.btnConsole.isEnabled = true
            holder.btnBackup.isEnabled = true
            holder.btnRestore.isEnabled = true
            holder.btnOta.isEnabled = true
            holder.btnRename.isEnabled = true
            
            holder.btnReboot.alpha = 1.0f
            holder.btnConsole.alpha = 1.0f
            holder.btnBackup.alpha = 1.0f
            holder.btnRestore.alpha = 1.0f
            holder.btnOta.alpha = 1.0f
            holder.btnRename.alpha = 1.0f
        } else {
            holder.tvOnline.text = "OFFLINE"
            holder.tvOnline.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light))
            
            holder.tvRssi.text = "WiFi Signal: --"
            holder.tvUptime.text = "Uptime: --"
            holder.tvMemory.text = "Free Memory: --"
            // Unlike signal, uptime and memory, the device count is shown in both states.
            holder.tvDevices.text = "Attached Devices: ${hub.deviceCount}"
            
            // Disable interactive operations when hub is offline (except rename)
            holder.btnReboot.isEnabled = false
            holder.btnConsole.isEnabled = false
            holder.btnBackup.isEnabled = false
            holder.btnRestore.isEnabled = false
            holder.btnOta.isEnabled = false
            holder.btnRename.isEnabled = true
            
            // Disabled buttons are dimmed to 0.3 alpha, while rename stays at full opacity to
            // match its enabled state.
            holder.btnReboot.alpha = 0.3f
            holder.btnConsole.alpha = 0.3f
            holder.btnBackup.alpha = 0.3f
            holder.btnRestore.alpha = 0.3f
            holder.btnOta.alpha = 0.3f
            holder.btnRename.alpha = 1.0f
        }

        // Listeners are reattached on every bind so each lambda captures this position's hub, not
        // the hub a recycled holder was last bound to.
        holder.btnReboot.setOnClickListener { onRebootClick(hub) }
        holder.btnConsole.setOnClickListener { onConsoleClick(hub) }
        holder.btnBackup.setOnClickListener { onBackupClick(hub) }
        holder.btnRestore.setOnClickListener { onRestoreClick(hub) }
        holder.btnOta.setOnClickListener { onOtaClick(hub) }
        holder.btnRename.setOnClickListener { onRenameClick(hub) }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds without wrapping at a day, so 3725
     * gives 01:02:05 and 90000 gives 25:00:00.
     */
    private fun formatUptime(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
    }

    override fun getItemCount(): Int = hubs.size

    /**
     * Replaces the list wholesale, and notifyDataSetChanged makes the RecyclerView rebind all rows
     * because no per-item difference is computed.
     */
    fun updateHubs(newHubs: List<HubStatus>) {
        hubs = newHubs
        notifyDataSetChanged()
    }
}
