package playback

/** One row of the audio dialog: track [trackIndex] of group [groupIndex]. */
class AudioTrackOption(val groupIndex: Int, val label: String, val trackIndex: Int)
