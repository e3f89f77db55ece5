/*
 * Binds each Device in a fixed list to a grid row that plays its stream inline through its own
 * ExoPlayer, and opens CameraActivity with the camera's name and URL when the row is tapped.
 * Players live in a map keyed by adapter position. Binding a position first releases whatever
 * player that position held, then builds a fresh one. Recycling a row releases the player at the
 * holder's position. releaseAll stops and frees every player still in the map, for the owner to
 * call when the grid is torn down.
 */
package com.example.jackbot

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for the camera grid, playing each stream with ExoPlayer.
 * Uses small buffers to keep latency low for live feeds.
 */
class CameraGridAdapter(private val cameras: List<Device>) : RecyclerView.Adapter<CameraGridAdapter.ViewHolder>() {

    /**
     * At most one player per adapter position, because each bind releases the old entry before
     * storing the new one.
     */
    private val players = mutableMapOf<Int, ExoPlayer>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val playerView: PlayerView = view.findViewById(R.id.grid_player_view)
        val tvName: TextView = view.findViewById(R.id.tv_grid_camera_name)
        val tvStatus: TextView = view.findViewById(R.id.tv_grid_status)
        val loader: ProgressBar = view.findViewById(R.id.grid_camera_loader)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_camera_preview, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val camera = cameras[position]
        holder.tvName.text = camera.name
        // A recycled row may still show the live label of the camera it held before.
        holder.tvStatus.text = ""
        
        // Without this, rebinding the same position would overwrite the map entry and leave the
        // previous player decoding with no reference left to release it.
        releasePlayer(position)

        // Low-latency buffer settings
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ 500,
                /* maxBufferMs = */ 2000,
                /* bufferForPlaybackMs = */ 500,
                /* bufferForPlaybackAfterRebufferMs = */ 500
            )
            .build()

        // Handling audio becoming noisy makes ExoPlayer pause when the audio output switches to
        // the device speaker, such as when headphones are unplugged.
        val player = ExoPlayer.Builder(holder.itemView.context)
            .setLoadControl(loadControl)
            .setHandleAudioBecomingNoisy(true)
            .build()

        players[position] = player
        holder.playerView.player = player

        // Null and blank URLs both stop here, leaving an idle, unprepared player and no tap action.
        val streamUrl = camera.streamUrl ?: ""
        if (streamUrl.isBlank()) {
            holder.itemView.setOnClickListener(null)
            return
        }

        val mediaItem = MediaItem.fromUri(streamUrl)
        
        val mediaSource = if (streamUrl.startsWith("rtsp")) {
            RtspMediaSource.Factory()
                .setForceUseRtpTcp(true)
                .createMediaSource(mediaItem)
        } else {
            mediaItem
        }

        if (mediaSource is RtspMediaSource) {
            player.setMediaSource(mediaSource)
        } else {
            player.setMediaItem(mediaItem)
        }

        // With bufferForPlaybackMs at 500, playback can start once about half a second of media is
        // buffered.
        player.prepare()
        player.playWhenReady = true

        // Open the full camera view on tap
        holder.itemView.setOnClickListener {
            val intent = Intent(holder.itemView.context, CameraActivity::class.java).apply {
                putExtra("camera_name", camera.name)
                // Passes the raw field, so a non-blank URL reaches CameraActivity exactly as
                // stored.
                putExtra("stream_url", camera.streamUrl)
            }
            holder.itemView.context.startActivity(intent)
        }

        // The spinner shows only in STATE_BUFFERING and hides in idle, ready and ended. The green
        // label is set on the first READY and stays until the next bind clears it.
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                holder.loader.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                if (state == Player.STATE_READY) {
                    holder.tvStatus.text = holder.itemView.context.getString(R.string.live_label)
                    holder.tvStatus.setTextColor(Color.GREEN)
                }
            }
        })
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Releases the player stored at the holder's current adapter position.
        releasePlayer(holder.adapterPosition)
    }

    /**
     * A position with no entry makes both the let block and remove no-ops.
     */
    private fun releasePlayer(position: Int) {
        players[position]?.let {
            it.stop()
            it.release()
        }
        players.remove(position)
    }

    /**
     * Empties the map afterwards, so later releasePlayer calls find nothing to free.
     */
    fun releaseAll() {
        players.values.forEach { 
            it.stop()
            it.release() 
        }
        players.clear()
    }

    override fun getItemCount(): Int = cameras.size
}
