// Stand-ins for media3's Tracks, Tracks.Group and TrackGroup as the minified player hands them out:
// each wraps the real object, which stays reachable as `real`.
package G

class Tracks(val real: androidx.media3.common.Tracks) {
    /** The groups. */
    val a: List<Group> = real.groups.map { Group(it) }

    class Group(val real: androidx.media3.common.Tracks.Group) {
        /** The media track group. */
        val b = TrackGroup(real.mediaTrackGroup)
        /** Number of tracks. */
        val a_3 = real.length
        /** Whether each track is selected. */
        val e = BooleanArray(a_3) { real.isTrackSelected(it) }

        /** Format of track [index]. */
        fun a(index: Int) = Format(real.getTrackFormat(index))
    }
}

class TrackGroup(val real: androidx.media3.common.TrackGroup) {
    /** Track type (C.TRACK_TYPE_*). */
    val c = real.type
}
