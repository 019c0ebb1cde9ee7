// Stand-in for media3's DecoderCounters as the minified player hands them out: stored copies of the
// real counters, which stay reachable as `real`.
package G

class DecoderCounters(val real: androidx.media3.exoplayer.DecoderCounters) {
    init { real.ensureUpdated() }

    /** Rendered output buffers. */
    val e = real.renderedOutputBufferCount
    /** Dropped buffers. */
    val g = real.droppedBufferCount
}
