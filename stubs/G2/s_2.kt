// Stand-in for OkHttp's OkHttpClient under its minified name; builds the real client from r_2.
// The interceptors are network interceptors, so they see every request, redirects included.
package G2

import okhttp3.Call
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class s_2(builder: r_2) : Call.Factory by (
    OkHttpClient.Builder().apply { builder.c.forEach { addNetworkInterceptor(it) } }
        .followRedirects(builder.h)
        .followSslRedirects(builder.i)
        .connectTimeout(builder.r.toLong(), TimeUnit.MILLISECONDS)
        .readTimeout(builder.s.toLong(), TimeUnit.MILLISECONDS)
        .build()
)
