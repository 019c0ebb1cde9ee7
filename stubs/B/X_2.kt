// Stand-in for media3's data source factories under one minified name: OkHttpDataSource.Factory
// over a call factory, or DefaultDataSource.Factory over an upstream factory.
package B

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import okhttp3.Call

class X_2 private constructor(val real: DataSource.Factory) : DataSource.Factory by real {
    constructor(callFactory: Call.Factory) : this(OkHttpDataSource.Factory(callFactory))
    constructor(context: Context, upstream: DataSource.Factory) : this(DefaultDataSource.Factory(context, upstream))
}
