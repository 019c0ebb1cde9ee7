package playback

/** One row of the subtitle dialog: track [trackIndex] of group [groupIndex]; -1 for both is Off. */
class SubtitleTrackOption(val groupIndex: Int, val label: String, val trackIndex: Int)
