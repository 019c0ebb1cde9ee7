// Stand-in for media3's TrackSelectionParameters under its minified name; wraps the real ones.
package Z

import androidx.media3.common.TrackSelectionParameters

class k_2(val real: TrackSelectionParameters) {
    constructor(builder: j_2) : this(builder.real.build())

    /** Disabled track types. */
    val w: Set<Int> = real.disabledTrackTypes
}
