/*
 * Stand-in for media3's RtspMediaSource, which no registry here serves (media3-exoplayer-rtsp).
 * RTSP streaming is the camera's, a device's, and is not rebuilt: this is a MediaSource the
 * player accepts, handing the stream's URI to a plain progressive source.
 */
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.WrappingMediaSource

class RtspMediaSource private constructor(source: MediaSource) : WrappingMediaSource(source) {

    class Factory {
        /** RTP over TCP or UDP is the camera's business; the plain source below has no such choice. */
        fun setForceUseRtpTcp(forceUseRtpTcp: Boolean): Factory = this

        fun createMediaSource(mediaItem: MediaItem): RtspMediaSource =
            RtspMediaSource(ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory()).createMediaSource(mediaItem))
    }
}
