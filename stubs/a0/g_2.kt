// Stand-in for media3's DefaultBandwidthMeter under its minified name; hands on to the real meter.
package a0

import android.content.Context
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

class g_2 private constructor(val real: DefaultBandwidthMeter) : BandwidthMeter by real {
    /** Each entry is a network type and its initial bitrate estimate. */
    constructor(context: Context, initialBitrates: Map<Int, Long>) : this(
        DefaultBandwidthMeter.Builder(context).apply {
            initialBitrates.forEach { (networkType, estimate) -> setInitialBitrateEstimate(networkType, estimate) }
        }.build()
    )

    val l: Long get() = real.bitrateEstimate
}
