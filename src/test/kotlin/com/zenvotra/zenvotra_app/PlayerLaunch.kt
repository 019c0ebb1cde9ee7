/*
 * Manual runner with no assertions. It sets up Host as HostTest does, but with no MediaServer, so
 * the url must point at a stream that is reachable. It then reports what the activity did by
 * printing.
 */
package com.zenvotra.zenvotra_app

import androidx.media3.common.Player
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The start: does the host's part that Android plays on a device. PlayerActivity gets an intent
 * whose extras are the system properties of the same names (headers: "name=value,name=value"),
 * waits until the stream is ready or fails, then plays for -Dseconds (default 2). Run with
 * -Dtest=PlayerLaunch; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerLaunch {
    @Test fun launch() {
        Host.addDecoders()
        Host.startApp()
        val extras = HashMap<String, Any>()
        for (name in listOf("url", "imdbId", "type", "mimeType")) System.getProperty(name)?.let { extras[name] = it }
        // Numeric properties go through toInt or toLong, so a value that isn't a number throws
        // before launch.
        for (name in listOf("season", "episode", "progressPercent")) System.getProperty(name)?.let { extras[name] = it.toInt() }
        System.getProperty("durationMs")?.let { extras["durationMs"] = it.toLong() }
        // Splits on commas and each pair at its first '=': "a=1,b=x=y" gives a to 1 and b to
        // "x=y". A pair without '=' maps its text to itself. HashMap keeps the extra Serializable.
        System.getProperty("headers")?.let { h -> extras["headers"] = HashMap(h.split(",").associate { it.substringBefore("=") to it.substringAfter("=") }) }
        val controller = Host.launch(*extras.toList().toTypedArray())
        val activity = controller.get()
        // Waits only while buffering, for up to 60 s, and not at all when the activity made no
        // player.
        activity.player?.let { p -> Host.runUntil(60_000) { p.playbackState != Player.STATE_BUFFERING } }
        Host.runFor(1000L * (System.getProperty("seconds") ?: "2").toInt())
        ShadowLog.getLogsForTag("ZenvotraPlayer").forEach { println("log: ${it.msg}") }
        println("finishing: ${activity.isFinishing}")
        println("app received: ${Host.events}")
        if (activity.player != null) {
            activity.toggleStatsOverlay()
            println("stats overlay:\n${activity.statsView!!.text}")
        }
        // Destroy comes last, so the second print shows what the activity sends on its way out.
        controller.destroy()
        println("app received after destroy: ${Host.events}")
    }
}
