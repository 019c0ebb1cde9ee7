// Stand-in for media3's DefaultExtractorsFactory under its minified name; each setting is handed
// on to the real factory, which q_2 hands to the media source factory.
package e0

import androidx.media3.extractor.DefaultExtractorsFactory

class n_2 {
    val real = DefaultExtractorsFactory()

    /** TS timestamp search bytes; constant bitrate seeking, and always. */
    var k = 0
        set(value) { field = value; real.setTsExtractorTimestampSearchBytes(value) }
    var h = false
        set(value) { field = value; real.setConstantBitrateSeekingEnabled(value) }
    var i = false
        set(value) { field = value; real.setConstantBitrateSeekingAlwaysEnabled(value) }
}
