/*
 * Binds a list of HubStatus to rows of item_hub_status_detailed. Each row shows the alias or id,
 * the IP, online state, uptime, signal and memory, and colours the status and signal text. The
 * reboot and console buttons are passed to callbacks that the caller supplies. The list is only
 * read by position and size here, never changed.
 */
package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class HubDetailedStatusAdapter(
    private val hubs: List<HubStatus>,
    private val onReboot: (HubStatus) -> Unit,
    private val onConsole: (HubStatus) -> Unit
) : RecyclerView.Adapter<HubDetailedStatusAdapter.ViewHolder>() {

    /**
     * Looks up every row view once when the holder is created, so binding only sets text and
     * listeners.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvId: TextView = view.findViewById(R.id.tv_det_hub_id)
        val tvStatus: TextView = view.findViewById(R.id.tv_det_hub_status)
        val tvIp: TextView = view.findViewById(R.id.tv_det_hub_ip)
        val tvUptime: TextView = view.findViewById(R.id.tv_det_uptime)
        val tvRssi: TextView = view.findViewById(R.id.tv_det_rssi)
        val tvMemory: TextView = view.findViewById(R.id.tv_det_memory)
        val tvDevices: TextView = view.findViewById(R.id.tv_det_device_count)
        val btnReboot: Button = view.findViewById(R.id.btn_det_reboot)
        val btnConsole: Button = view.findViewById(R.id.btn_det_console)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_hub_status_detailed, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hub = hubs[position]
        // A null alias falls back to the hub id.
        holder.tvId.text = hub.alias ?: hub.hubId
        holder.tvIp.text = hub.ipAddress
        
        if (hub.isOnline) {
            holder.tvStatus.text = "● ONLINE"
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.holo_green_light))
        } else {
            holder.tvStatus.text = "● OFFLINE"
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_light))
        }

        holder.tvUptime.text = formatUptime(hub.uptime)
        holder.tvRssi.text = "${hub.rssi} dBm"
        // Integer division by 1024 drops the remainder, so 150000 shows as "146 KB".
        holder.tvMemory.text = "${hub.memory / 1024} KB"
        holder.tvDevices.text = "${hub.deviceCount} Connected"

        // Signal strength color
        val rssiColor = when {
            // The branches are checked top to bottom with strict comparisons, so -55 is green, -60
            // and -65 are yellow, and -70 or lower is red.
            hub.rssi > -60 -> android.graphics.Color.GREEN
            hub.rssi > -70 -> android.graphics.Color.YELLOW
            else -> android.graphics.Color.RED
        }
        holder.tvRssi.setTextColor(rssiColor)

        // Listeners are set again on every bind, so a recycled row calls back with the hub it now
        // shows rather than an earlier one.
        holder.btnReboot.setOnClickListener { onReboot(hub) }
        holder.btnConsole.setOnClickListener { onConsole(hub) }
    }

    /**
     * Integer division drops leftover seconds, and hours do not roll over into days: 3725 gives
     * "1h 2m" and 90000 gives "25h 0m".
     */
    private fun formatUptime(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        return "${h}h ${m}m"
    }

    override fun getItemCount() = hubs.size
}
