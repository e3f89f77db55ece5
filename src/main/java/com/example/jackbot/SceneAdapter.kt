/*
 * Lists scenes in a RecyclerView, showing each scene's name, its action count, a badge for scenes
 * with no room, and a Lottie icon when the asset exists. Taps and long presses pass the bound
 * Scene to the caller's callbacks. updateScenes replaces the list and rebinds every row.
 */
package com.example.jackbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import java.util.Locale

class SceneAdapter(
    private var scenes: List<Scene>,
    private val onClick: (Scene) -> Unit,
    private val onLongClick: (Scene) -> Unit
) : RecyclerView.Adapter<SceneAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_scene_name)
        val tvInfo: TextView = view.findViewById(R.id.tv_scene_info)
        val tvGlobalBadge: TextView = view.findViewById(R.id.tv_global_badge)
        val lottieIcon: LottieAnimationView = view.findViewById(R.id.lottie_scene_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scene, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scene = scenes[position]

        // Staggered reveal
        holder.itemView.alpha = 0f
        holder.itemView.translationY = 50f
        // Rows rise 50 pixels while fading in over 400 ms, each delayed 40 ms per position, so row
        // 3 starts at 120 ms.
        holder.itemView.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(400)
            .setStartDelay(position * 40L)
            .start()

        holder.tvName.text = scene.name
        // Counts list entries only, so a scene with three actions shows "3 Actions" whatever their
        // delays are.
        holder.tvInfo.text = String.format(Locale.getDefault(), "%d Actions", scene.actions.size)
        
        // Show Global badge if scene is not room-specific
        holder.tvGlobalBadge.visibility = if (scene.roomId == null) View.VISIBLE else View.GONE

        // Lottie icon support
        val animFile = "lottie_scene.json"
        // Probes the asset by opening and closing it on every bind; any exception, such as a
        // missing file, sets hasAsset to false and hides the icon.
        val hasAsset = try { 
            holder.itemView.context.assets.open(animFile).close()
            true 
        } catch (e: Exception) { false }
        
        if (hasAsset) {
            // Every row with the asset loads and plays the same animation file.
            holder.lottieIcon.setAnimation(animFile)
            holder.lottieIcon.playAnimation()
            holder.lottieIcon.visibility = View.VISIBLE
        } else {
            holder.lottieIcon.visibility = View.GONE
        }

        // Listeners are set on each bind so a recycled row reports the scene it now shows.
        holder.itemView.setOnClickListener { onClick(scene) }
        holder.itemView.setOnLongClickListener { onLongClick(scene); true }
    }

    override fun getItemCount() = scenes.size

    fun updateScenes(newScenes: List<Scene>) {
        scenes = newScenes
        // Full rebind, so every visible row replays its entrance animation.
        notifyDataSetChanged()
    }
}
