/*
 * Shows manually added hubs, one row each with the hub id, both addresses with their ports, and a
 * button that passes the hub to onRemove. The adapter keeps the list it was given and has no
 * method to replace it.
 */
package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The manual hubs, each with its addresses and a remove button. */
class ManualHubAdapter(
    private val hubs: List<ManualHub>,
    private val onRemove: (ManualHub) -> Unit
) : RecyclerView.Adapter<ManualHubAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvId: TextView = view.findViewById(R.id.tv_hub_id)
        val tvIps: TextView = view.findViewById(R.id.tv_hub_ips)
        val btnRemove: Button = view.findViewById(R.id.btn_remove_hub)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_manual_hub, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hub = hubs[position]
        holder.tvId.text = hub.hubId
        // Blank addresses are still printed, so a hub without a public address shows "Public :"
        // followed by its port.
        holder.tvIps.text = "Local ${hub.localIp}:${hub.localPort} | Public ${hub.publicIp}:${hub.publicPort}"
        // The listener is set again on every bind, so a recycled row removes the hub it now shows.
        holder.btnRemove.setOnClickListener { onRemove(hub) }
    }

    override fun getItemCount() = hubs.size
}
