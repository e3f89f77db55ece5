/*
 * Plays one camera stream. onCreate builds an ExoPlayer, attaches it to the PlayerView and starts
 * the URL from the intent, and onDestroy releases it. The player field is what lets onDestroy
 * reach the instance that onCreate created.
 */
package com.example.jackbot

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.ui.PlayerView

/**
 * One camera's stream, full view. Plays the "stream_url" extra the way CameraGridAdapter does.
 */
class CameraActivity : AppCompatActivity() {
    var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        findViewById<TextView>(R.id.tv_camera_name).text = intent.getStringExtra("camera_name")
        findViewById<Button>(R.id.btn_close_camera).setOnClickListener { finish() }

        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        findViewById<PlayerView>(R.id.player_view).player = exoPlayer

        val streamUrl = intent.getStringExtra("stream_url") ?: ""
        // With no URL the name and close button still work, but the player is never given media or
        // prepared.
        if (streamUrl.isBlank()) return
        val mediaItem = MediaItem.fromUri(streamUrl)
        // RTSP needs its own media source, and this one is told to carry the RTP data over TCP
        // rather than UDP.
        if (streamUrl.startsWith("rtsp")) {
            exoPlayer.setMediaSource(RtspMediaSource.Factory().setForceUseRtpTcp(true).createMediaSource(mediaItem))
        } else {
            exoPlayer.setMediaItem(mediaItem)
        }
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    override fun onDestroy() {
        // Releasing frees the player's decoders and network use; clearing the field keeps a
        // released player from being reached again.
        player?.release()
        player = null
        super.onDestroy()
    }
}
