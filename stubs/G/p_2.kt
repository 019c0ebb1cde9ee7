// Stand-in for media3's ExoPlayer.Builder under its minified name. It collects the suppliers and
// settings, then builds the real player with ExoPlayer.Builder's public constructor.
package G

import Z.r_2
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.google.common.base.Supplier
import y.d_2

class p_2(private val context: Context, private val renderers: Supplier<Any>, private var mediaSources: Supplier<Any>) {
    private var trackSelector: r_2? = null
    /** Bandwidth meter supplier. */
    var g: Supplier<Any>? = null
    var k: d_2? = null
    /** Whether the player handles audio focus. */
    var l = false
    /** True once the player is built. */
    var B_3 = false

    fun c(selector: r_2) = apply { a.a_2.v(!B_3); trackSelector = selector }

    fun b(factory: MediaSource.Factory) = apply { a.a_2.v(!B_3); mediaSources = Supplier { factory } }

    fun a(): H_2 {
        a.a_2.v(!B_3)
        B_3 = true
        val mediaSourceFactory = mediaSources.get() as MediaSource.Factory
        val builder = ExoPlayer.Builder(context, renderers.get() as RenderersFactory, mediaSourceFactory)
        trackSelector?.let { builder.setTrackSelector(it) }
        g?.let { builder.setBandwidthMeter(it.get() as BandwidthMeter) }
        k?.let { builder.setAudioAttributes(it.real, l) }
        return H_2(builder.build(), mediaSourceFactory)
    }
}
