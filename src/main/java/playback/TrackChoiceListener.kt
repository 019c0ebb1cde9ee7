package playback

import G.H_2
import G.Tracks
import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride

/**
 * Plays the track of the dialog row clicked: a row names a group index into [tracks] and a track
 * index; a group index of -1 turns subtitles off.
 */
class TrackChoiceListener private constructor(
    val rows: List<Triple<Int, String, Int>>,
    val tracks: List<Tracks.Group>,
    val player: H_2,
    val activity: Activity,
    val trackType: Int,
) : DialogInterface.OnClickListener {
    constructor(options: List<AudioTrackOption>, tracks: List<Tracks.Group>, player: H_2, activity: Activity) :
        this(options.map { Triple(it.groupIndex, it.label, it.trackIndex) }, tracks, player, activity, C.TRACK_TYPE_AUDIO)

    constructor(options: List<SubtitleTrackOption>, player: H_2, activity: Activity, tracks: List<Tracks.Group>) :
        this(options.map { Triple(it.groupIndex, it.label, it.trackIndex) }, tracks, player, activity, C.TRACK_TYPE_TEXT)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val (groupIndex, label, trackIndex) = rows[which]
        val builder = Z.j_2(player.N())
        if (groupIndex < 0) {
            builder.j(trackType, true)
        } else {
            builder.real.setOverrideForType(TrackSelectionOverride(tracks[groupIndex].b.real, trackIndex))
            builder.j(trackType, false)
        }
        player.c0(builder.a())
        val kind = if (trackType == C.TRACK_TYPE_AUDIO) "Audio" else "Subtitles"
        Toast.makeText(activity, "$kind: ${label.trimStart('✓', ' ')}", Toast.LENGTH_SHORT).show()
        // A player stopped on an error is prepared again, so that the new choice plays.
        if (player.playerError != null) player.T()
    }
}
