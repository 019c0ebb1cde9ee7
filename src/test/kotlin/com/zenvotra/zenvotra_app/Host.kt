/*
 * Test support that plays the device's part. addDecoders registers Robolectric shadow codecs that
 * ExoPlayer finds as device decoders. startApp builds MainActivity and routes its scrobble channel
 * into events; HostTest calls both before each test, so the channel and its handler exist before
 * PlayerActivity sends. launch builds PlayerActivity from an extras map, and runUntil and runFor
 * advance the main looper. MediaServer serves test media over local HTTP with byte ranges and
 * redirects, and records every request for header checks.
 */
package com.zenvotra.zenvotra_app

import android.content.Intent
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.Serializable
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The host's part that Android plays on a device: decoders, the app's activity, the main looper. */
object Host {
    /** What the app received on its scrobble channel. */
    val events = CopyOnWriteArrayList<Map<*, *>>()

    /** Registers a device's H.264 and AAC decoders; the audio one writes silence. */
    fun addDecoders() {
        // Drops decoder lookups cached earlier in the JVM, so the codecs registered below are the
        // ones ExoPlayer finds.
        MediaCodecUtil.clearDecoderInfoCache()
        for ((name, mime) in listOf("c2.host.avc.decoder" to "video/avc", "c2.host.aac.decoder" to "audio/mp4a-latm")) {
            val video = mime.startsWith("video")
            val format = MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, mime)
                setInteger(MediaFormat.KEY_MAX_WIDTH, 1920)
                setInteger(MediaFormat.KEY_MAX_HEIGHT, 1080)
            }
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
            if (video) {
                // ExoPlayer checks a stream's H.264 profile and level against these two profiles
                // at level 4.
                caps.setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).setProfileLevels(
                    arrayOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline).map {
                        CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel4 }
                    }.toTypedArray()
                )
            }
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build())
            // The two numbers are input and output buffer sizes of 1 MiB each. The callback
            // consumes the whole input; for audio only, it writes 2048 zero bytes, so audio
            // decodes to silence and video to empty output.
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { input, output ->
                input.position(input.limit())
                if (!video) output.put(ByteArray(2048))
            })
        }
    }

    /** Creates MainActivity, which opens the scrobble channel, and records what reaches the app. */
    fun startApp() {
        // setup() runs create through resume and visible, so onCreate has set the channel by the
        // next line.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Host is an object, so events lives across tests and is cleared here, after the activity
        // is built.
        events.clear()
        // Replaces any earlier handler; a call whose arguments are not a Map throws here.
        MainActivity.scrobbleChannel!!.handler = { _, arguments -> events += arguments as Map<*, *> }
    }

    /**
     * Values other than String, Int and Long go in as Serializable, which is how a HashMap of
     * headers travels; anything else fails the cast.
     */
    fun playerIntent(extras: Map<String, Any>) = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).apply {
        extras.forEach { (name, value) ->
            when (value) {
                is String -> putExtra(name, value)
                is Int -> putExtra(name, value)
                is Long -> putExtra(name, value)
                else -> putExtra(name, value as Serializable)
            }
        }
    }

    /**
     * Extras with the same name keep the last value, since mapOf keeps the last pair for a key.
     */
    fun launch(vararg extras: Pair<String, Any>): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, playerIntent(mapOf(*extras))).setup()

    /** Runs the main looper for [ms] of its clock. */
    fun runFor(ms: Long) {
        // Uses the looper's clock, which moves only as idleFor runs: runFor(500) with the default
        // step is 50 steps, with no real waiting on that clock.
        val end = SystemClock.uptimeMillis() + ms
        runUntil { SystemClock.uptimeMillis() >= end }
    }

    /** Runs the main looper in steps of [stepMs] until [done], for at most [timeoutMs] of real time. */
    fun runUntil(timeoutMs: Long = 10_000, stepMs: Long = 10, done: () -> Boolean) {
        // The timeout is wall time while the looper clock moves stepMs per step, so a condition
        // that never holds fails with "timed out" after timeoutMs.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            // A real millisecond per step lets the player's background threads post work for the
            // main looper.
            Thread.sleep(1)
        }
    }
}

/** A test of the player on its host: the device's decoders, the app started, the media served. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server on a free port, closed
     * in stopServer.
     */
    val server = MediaServer()

    @Before fun startHost() {
        Host.addDecoders()
        Host.startApp()
    }

    @After fun stopServer() = server.close()
}

/**
 * Serves src/test/resources/media from 127.0.0.1 with ranges; /redirect/NAME answers with a redirect
 * to NAME on localhost, and a missing file with 404. Keeps each request's path and headers.
 */
class MediaServer : AutoCloseable {
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, List<String>>>>()
    /**
     * Port 0 lets the system pick a free port, read back through port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port get() = server.address.port

    init {
        // The handler runs on the server's thread, so requests is a copy-on-write list that tests
        // can read while requests still arrive.
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Header names are lowercased so tests can look up x-token however the client spelled
            // it.
            requests += path to exchange.requestHeaders.mapKeys { it.key.lowercase() }
            val data = javaClass.getResourceAsStream("/media$path")?.readBytes()
            // Only a bytes=FROM-[TO] form matches: a suffix range such as bytes=-500, or no Range
            // header, sends the whole file with 200.
            val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range") ?: "")
            when {
                path.startsWith("/redirect/") -> {
                    exchange.responseHeaders.add("Location", "http://localhost:$port/${path.removePrefix("/redirect/")}")
                    exchange.sendResponseHeaders(302, -1)
                }
                data == null -> exchange.sendResponseHeaders(404, -1)
                else -> {
                    val from = range?.groupValues?.get(1)?.toInt() ?: 0
                    // An open range runs to the last byte: bytes=100- on a 1000-byte file gives
                    // 100 to 999, a length of 900.
                    val to = range?.groupValues?.get(2)?.toIntOrNull() ?: (data.size - 1)
                    if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $from-$to/${data.size}")
                    exchange.sendResponseHeaders(if (range != null) 206 else 200, (to - from + 1).toLong())
                    exchange.responseBody.write(data, from, to - from + 1)
                }
            }
            exchange.close()
        }
        server.start()
    }

    fun url(name: String) = "http://127.0.0.1:$port/$name"

    override fun close() = server.stop(0)
}
