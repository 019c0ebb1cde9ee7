// Stand-in for OkHttp's HttpLoggingInterceptor under its minified name; level is the number of a
// HttpLoggingInterceptor.Level (1 = BASIC).
package L2

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

class b_2(level: Int) : Interceptor by (HttpLoggingInterceptor().apply { this.level = HttpLoggingInterceptor.Level.values()[level] })
