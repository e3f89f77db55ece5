/*
 * Shows rooms in a RecyclerView and marks the selected room with gold text and a visible
 * indicator. Taps and long presses pass the bound Room to the caller's callbacks. updateRooms
 * replaces the whole list, which rebinds every row.
 */
package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class RoomAdapter(
    private var rooms: List<Room>,
    private val onRoomClick: (Room) -> Unit,
    private val onRoomLongClick: (Room) -> Unit
) : RecyclerView.Adapter<RoomAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRoomName: TextView = view.findViewById(R.id.tv_room_name)
        val viewIndicator: View = view.findViewById(R.id.view_selection_indicator)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val room = rooms[position]

        // Staggered Animation
        holder.itemView.alpha = 0f
        // Each row fades in while sliding 30 pixels from the left, delayed 30 ms per position, so
        // row 5 starts after 150 ms; this replays on every rebind.
        holder.itemView.translationX = -30f
        holder.itemView.animate()
            .alpha(1f)
            .translationX(0f)
            .setDuration(300)
            .setStartDelay(position * 30L)
            .start()

        holder.tvRoomName.text = room.name
        
        // Both branches set colour and visibility, so a recycled row never keeps state from a
        // previously bound room.
        if (room.isSelected) {
            holder.tvRoomName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.gold))
            holder.viewIndicator.visibility = View.VISIBLE
        } else {
            holder.tvRoomName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
            // INVISIBLE rather than GONE keeps the indicator's space, so rows do not shift when
            // selection changes.
            holder.viewIndicator.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener { onRoomClick(room) }
        // Returning true consumes the long press so the normal click does not also fire.
        holder.itemView.setOnLongClickListener { onRoomLongClick(room); true }
    }

    override fun getItemCount() = rooms.size

    fun updateRooms(newRooms: List<Room>) {
        rooms = newRooms
        // Rebinds all rows without diffing, so every visible row restarts its entrance animation.
        notifyDataSetChanged()
    }
}
