package com.zenvotra.zenvotra_app

import androidx.media3.common.C
import androidx.media3.common.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val server = MediaServer()

    @Before fun setUp() {
        Host.addDecoders()
        Host.startApp()
    }

    @After fun tearDown() = server.close()

    private fun ready(vararg extras: Pair<String, Any>): PlayerActivity {
        val activity = Host.launch(*extras).get()
        Host.runUntil { activity.player!!.K() == Player.STATE_READY }
        return activity
    }

    @Test fun servedFileReachesReadyWithEnglishAudio() {
        val activity = ready("url" to server.url("movie.mkv"), "headers" to hashMapOf("X-Token" to "abc"))
        val player = activity.player!!
        assertEquals(3000.0, player.I().toDouble(), 100.0)
        val groups = player.G().a
        assertEquals(listOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT), groups.map { it.b.c })
        val selected = groups.filter { it.e.any { s -> s } }.map { it.a(0).d }
        assertTrue(selected.toString(), "en" in selected && "fr" !in selected)
    }
}
