// Stand-in for media3's AudioAttributes under its minified name: media usage with the given
// content type.
package y

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C

class d_2(contentType: Int) {
    val real: AudioAttributes =
        AudioAttributes.Builder().setContentType(contentType).setUsage(C.USAGE_MEDIA).build()
}
