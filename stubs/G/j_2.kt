// Stand-in for media3's DefaultRenderersFactory under its minified name; a subclass of the real one.
package G

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory

class j_2(context: Context) : DefaultRenderersFactory(context) {
    /** Extension renderer mode (2 = prefer). */
    var c = EXTENSION_RENDERER_MODE_OFF
        set(value) { field = value; setExtensionRendererMode(value) }
    var d = false
        set(value) { field = value; setEnableDecoderFallback(value) }
}
