/*
 * The OkHttp interceptor matches the request's URL host exactly, so a redirect to another host
 * gets no headers. header() replaces any header of the same name that is already set.
 */
package playback

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the intent's headers to each request for [host], the stream's host; other hosts get none. */
class HeaderInterceptor(val headers: Map<String, String>, val host: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host != host) return chain.proceed(request)
        val builder = request.newBuilder()
        headers.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}
