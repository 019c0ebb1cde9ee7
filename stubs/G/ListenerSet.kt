// Stand-ins for media3's ListenerSet and AnalyticsCollector as the minified player reaches them:
// `a` adds a listener to the real player.
package G

class ListenerSet<T>(private val add: (T) -> Unit) {
    fun a(listener: T) = add(listener)
}

class AnalyticsCollector(val f: ListenerSet<androidx.media3.exoplayer.analytics.AnalyticsListener>)
