package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView

class DeviceAdapter(
    private var devices: List<Device>,
    private val onClick: (Device) -> Unit,
    private val onLongClick: (Device) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lottieIcon: LottieAnimationView = view.findViewById(R.id.lottie_device_icon)
        val tvType: TextView = view.findViewById(R.id.tv_device_type)
        val tvName: TextView = view.findViewById(R.id.tv_device_name)
        val tvStatus: TextView = view.findViewById(R.id.tv_device_status)
        val tvSensor: TextView = view.findViewById(R.id.tv_device_sensor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        
        // Staggered fade-in animation
        holder.itemView.apply {
            // Every bind resets alpha and scale before animating, because a recycled view may
            // still hold the end state of an earlier bind. The delay grows by 50 ms per position,
            // so the item at position 4 starts after 200 ms, up to 250 ms from position 5 on, so
            // rows scrolled to far down the list don't wait.
            alpha = 0f
            scaleX = 0.9f
            scaleY = 0.9f
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setStartDelay((position.coerceAtMost(5) * 50L))
                .start()
        }

        // The Lottie icon is always hidden
        holder.lottieIcon.isVisible = false

        // Sensors show Category | Model, other devices their type label
        holder.tvType.text = if (device.type == DeviceType.SENSOR && device.sensorModel != null) {
            "${device.sensorCategory?.uppercase()} | ${device.sensorModel}"
        } else {
            device.type.label
        }
        holder.tvName.text = device.name
        holder.tvStatus.text = device.status

        // Display readings for climate devices
        if (device.type == DeviceType.CLIMATE && device.currentTemp != null) {
            holder.tvSensor.isVisible = true
            // Visibility is set in both branches because holders are reused. Otherwise a row last
            // bound to a climate device would keep showing its reading.
            holder.tvSensor.text = "${device.currentTemp}°C | ${device.humidity}%"
        } else {
            holder.tvSensor.isVisible = false
        }

        // Listeners are reassigned on every bind so that a reused holder reports the device now at
        // its position.
        holder.itemView.setOnClickListener { 
            it.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
            onClick(device) 
        }
        // Returning true consumes the long press, so the click listener does not also fire.
        holder.itemView.setOnLongClickListener { onLongClick(device); true }
    }

    override fun getItemCount() = devices.size

    fun updateDevices(newDevices: List<Device>) {
        devices = newDevices
        // The list is replaced without diffing, so every visible row is rebound and plays the
        // fade-in again.
        notifyDataSetChanged()
    }
}
