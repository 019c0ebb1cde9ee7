// Stand-in for OkHttp's OkHttpClient.Builder under its minified name: holds the settings that
// s_2 builds the real client from.
package G2

import okhttp3.Interceptor

class r_2 {
    /** Interceptors; follow redirects, follow SSL redirects; connect and read timeouts, ms. */
    val c = ArrayList<Interceptor>()
    var h = true
    var i = true
    var r = 10_000
    var s = 10_000
}
