// Stand-in for media3's ExoPlayer under its minified name: a Player that hands everything on to the
// real player built by p_2.
package G

import Z.k_2
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource

class H_2(val real: ExoPlayer, private val mediaSourceFactory: MediaSource.Factory) : Player by real {
    /** Player listeners. */
    val n = ListenerSet<Player.Listener>(real::addListener)
    val t = AnalyticsCollector(ListenerSet(real::addAnalyticsListener))

    /** Video and audio format, video decoder counters. */
    val V get() = real.videoFormat?.let { Format(it) }
    val W_3 get() = real.audioFormat?.let { Format(it) }
    val f0 get() = real.videoDecoderCounters?.let { DecoderCounters(it) }

    fun U() = real.release()

    /** Throws when called off the player's application thread. */
    fun l0() = check(Looper.myLooper() == real.applicationLooper) { "Player accessed on the wrong thread" }

    fun u(items: List<MediaItem>): List<MediaSource> = items.map { mediaSourceFactory.createMediaSource(it) }

    /** Sets the sources; with [resetPosition], from the default position. */
    fun Y(sources: List<MediaSource>, index: Int, positionMs: Long, resetPosition: Boolean) =
        if (resetPosition) real.setMediaSources(sources, true) else real.setMediaSources(sources, index, positionMs)

    fun T() = real.prepare()

    /** Sets playWhenReady for a change [reason] (1 = user request). */
    fun i0(reason: Int, playWhenReady: Boolean) { real.playWhenReady = playWhenReady }

    fun I() = real.duration
    fun D() = real.currentPosition
    fun w() = real.bufferedPosition
    fun K() = real.playbackState
    fun j() = real.playWhenReady

    /** Seeks to [positionMs]; [command] is the Player command (5 = seek in current item). */
    fun n(positionMs: Long, command: Int) = real.seekTo(positionMs)

    fun N() = k_2(real.trackSelectionParameters)
    fun c0(parameters: k_2) { real.trackSelectionParameters = parameters.real }
    fun G() = Tracks(real.currentTracks)
}
