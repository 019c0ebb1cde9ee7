// Stand-in for the language helper of media3's TrackSelectionParameters.Builder under its minified
// name: normalises language codes with the real Util.
package y

import androidx.media3.common.util.Util

object W_2 {
    fun d(languages: Array<String>): List<String> = languages.map { Util.normalizeLanguageCode(it) }
}
