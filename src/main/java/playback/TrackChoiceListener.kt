/*
 * Click listener for both track dialogs. Each constructor flattens its option rows into (group,
 * label, track) triples and fixes the track type. The track type then decides what onClick
 * overrides or disables and which word the toast uses. A click rewrites the player's track
 * selection parameters and shows the chosen label.
 */
package playback

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

/**
 * Plays the track of the dialog row clicked: a row names a group index into [tracks] and a track
 * index; a group index of -1 turns subtitles off.
 */
class TrackChoiceListener private constructor(
    val rows: List<Triple<Int, String, Int>>,
    val tracks: List<Tracks.Group>,
    val player: ExoPlayer,
    val activity: Activity,
    val trackType: Int,
) : DialogInterface.OnClickListener {
    constructor(options: List<AudioTrackOption>, tracks: List<Tracks.Group>, player: ExoPlayer, activity: Activity) :
        this(options.map { Triple(it.groupIndex, it.label, it.trackIndex) }, tracks, player, activity, C.TRACK_TYPE_AUDIO)

    /**
     * The parameter order differs from the audio constructor's because both lists erase to List on
     * the JVM, so the same order would clash.
     */
    constructor(options: List<SubtitleTrackOption>, player: ExoPlayer, activity: Activity, tracks: List<Tracks.Group>) :
        this(options.map { Triple(it.groupIndex, it.label, it.trackIndex) }, tracks, player, activity, C.TRACK_TYPE_TEXT)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which is the clicked row's position, so rows must be in the dialog's item order.
        val (groupIndex, label, trackIndex) = rows[which]
        val builder = player.trackSelectionParameters.buildUpon()
        if (groupIndex < 0) {
            builder.setTrackTypeDisabled(trackType, true)
        } else {
            // setOverrideForType replaces every existing override of the same track type, so only
            // one chosen group per type is kept.
            builder.setOverrideForType(TrackSelectionOverride(tracks[groupIndex].mediaTrackGroup, trackIndex))
            builder.setTrackTypeDisabled(trackType, false)
        }
        player.trackSelectionParameters = builder.build()
        val kind = if (trackType == C.TRACK_TYPE_AUDIO) "Audio" else "Subtitles"
        // Leading check marks and spaces are trimmed: a row "✓ French" shows "Audio: French".
        Toast.makeText(activity, "$kind: ${label.trimStart('✓', ' ')}", Toast.LENGTH_SHORT).show()
        // A player stopped on an error is prepared again, so that the new choice plays.
        if (player.playerError != null) player.prepare()
    }
}
