// Stand-in for media3's MediaItem.Builder under its minified name; builds the real MediaItem.
package y

import android.net.Uri
import androidx.media3.common.MediaItem

class r_2 {
    var a: Uri? = null
    var b: String? = null

    fun a(): MediaItem = MediaItem.Builder().setUri(a).setMimeType(b).build()
}
