// Stand-ins for media3's Format and ColorInfo as the minified player hands them out: stored copies
// of the real object's fields, which stays reachable as `real`.
package G

class Format(val real: androidx.media3.common.Format) {
    /** Label. */
    val b: String? = real.label
    /** Language. */
    val d: String? = real.language
    /** Bitrate. */
    val j = real.bitrate
    /** Sample mime type. */
    val n: String? = real.sampleMimeType
    /** Width and height. */
    val u = real.width
    val v = real.height
    /** Frame rate. */
    val y_3 = real.frameRate
    val D = real.colorInfo?.let { ColorInfo(it) }
    /** Channel count and sample rate. */
    val F = real.channelCount
    val G = real.sampleRate
}

class ColorInfo(val real: androidx.media3.common.ColorInfo) {
    /** Colour transfer (C.COLOR_TRANSFER_*). */
    val c = real.colorTransfer
}
