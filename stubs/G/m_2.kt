// Stand-in for the Guava Suppliers that media3's ExoPlayer.Builder is given, under one minified
// name. kind 0: the bandwidth meter given; 3: the renderers factory given; 4: a
// DefaultMediaSourceFactory for the context given.
package G

import android.content.Context
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.google.common.base.Supplier

class m_2(private val kind: Int, private val value: Any) : Supplier<Any> {
    override fun get(): Any = if (kind == 4) DefaultMediaSourceFactory(value as Context) else value
}
