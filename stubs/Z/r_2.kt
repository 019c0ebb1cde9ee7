// Stand-in for media3's DefaultTrackSelector under its minified name; a subclass of the real one.
package Z

import android.content.Context
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

class r_2(context: Context) : DefaultTrackSelector(context) {
    fun f() = k_2(parameters)
    fun b(parameters: k_2) = setParameters(parameters.real)
}
