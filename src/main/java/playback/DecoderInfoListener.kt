/*
 * Copies analytics events into PlayerActivity's fields. Each decoder initialisation overwrites the
 * stored video or audio decoder name. Dropped-frame reports are added into a running count, which
 * this listener never resets.
 */
package playback

import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.zenvotra.zenvotra_app.PlayerActivity

/** Keeps the decoder names and the dropped frame count for the stats overlay. */
class DecoderInfoListener(val activity: PlayerActivity) : AnalyticsListener {
    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long
    ) {
        activity.videoDecoderName = decoderName
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long
    ) {
        activity.audioDecoderName = decoderName
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // Each report counts only the frames dropped since the previous report, so adding them up
        // gives the total for the player's life.
        activity.droppedFrames += droppedFrames
    }
}
