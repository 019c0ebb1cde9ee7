/*
 * Turns the player's state changes and errors into calls on PlayerActivity. Buffering shows the
 * overlay, ready applies the resume position and posts the overlay's hiding, and ended finishes
 * the activity. Each error raises the activity's error count. The first three errors only prepare
 * the player again; later ones show the error overlay with its buttons.
 */
package playback

import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.zenvotra.zenvotra_app.PlayerActivity

/** Drives the loading overlay, the resume and the error retries from the player's state. */
class PlaybackListener(val activity: PlayerActivity, val player: ExoPlayer) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> activity.showLoadingOverlay("Buffering…", "", false, OverlayFocus.AUDIO)
            Player.STATE_READY -> {
                // READY is reached again after every buffering, so this runs more than once for
                // one file.
                activity.applyResumePosition(player)
                activity.handler.post(activity.hideLoadingRunnable)
            }
            Player.STATE_ENDED -> activity.finish()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.errorCount++
        // Up to 3 errors per file the player is prepared again; then the user picks another track.
        if (activity.errorCount <= 3) {
            player.prepare()
            return
        }
        // Only renderer failures carry a format; any other error leaves it null, and focus then
        // goes to the audio button unless the MIME type is text.
        val format = (error as? ExoPlaybackException)?.rendererFormat
        val focus = if (MimeTypes.isText(format?.sampleMimeType)) OverlayFocus.SUBTITLES else OverlayFocus.AUDIO
        // Posted: the player's idle state, which comes after this call, shows PlayerView's controller,
        // which takes the focus; the overlay then hides it and gives the focus to its button.
        activity.handler.post { activity.showLoadingOverlay("Playback error", error.message ?: "", true, focus) }
    }
}
