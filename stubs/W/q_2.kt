// Stand-in for media3's DefaultMediaSourceFactory under its minified name; hands on to the real one.
package W

import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import e0.n_2

class q_2(dataSourceFactory: DataSource.Factory, extractorsFactory: n_2) :
    MediaSource.Factory by DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory.real)
