/*
 * Tests the scrobble messages that PlayerActivity sends on the channel and its resume seek. play()
 * launches movie.mkv with extras and waits for READY and then 100 ms more. The tests read
 * Host.events, and count ZenvotraPlayer log lines starting with "→ seeking" as seeks.
 */
package com.zenvotra.zenvotra_app

import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class ScrobbleTest : HostTest() {
    private fun play(vararg extras: Pair<String, Any>) = Host.launch("url" to server.url("movie.mkv"), *extras).also { c ->
        Host.runUntil { c.get().player!!.playbackState == Player.STATE_READY }
        Host.runFor(100)
    }

    private fun seeks() = ShadowLog.getLogsForTag("ZenvotraPlayer").count { it.msg.startsWith("→ seeking") }

    @Test fun resumeSeeksOnceToPercentOfRealDuration() {
        val player = play("imdbId" to "tt1", "type" to "episode", "season" to 1, "episode" to 2, "progressPercent" to 40).get().player!!
        // 40% of the real 3000 ms duration is 1200, reached by exactly one seek.
        assertTrue(player.currentPosition >= 1200)
        assertEquals(1, seeks())
        assertEquals(listOf(mapOf("action" to "start", "imdbId" to "tt1", "type" to "episode", "progress" to 40.0, "season" to 1, "episode" to 2)), Host.events)
    }

    @Test fun resumeWithMetadataDurationStartsThereWithoutSeeking() {
        val player = play("imdbId" to "tt1", "type" to "movie", "progressPercent" to 40, "durationMs" to 1000L).get().player!!
        // With durationMs 1000, 40% is 400. Playback starts there with no seek, so the position is
        // at or past 400 but short of the 1200 that the real duration would give.
        assertTrue(player.currentPosition in 400 until 1200)
        assertEquals(0, seeks())
        assertEquals(listOf("start"), Host.events.map { it["action"] })
    }

    @Test fun freshViewingStartsAtZeroAndNoImdbIdSendsNothing() {
        // Three runs: progress unset, progress 100, and no imdbId.
        for (extras in listOf(arrayOf("imdbId" to "tt1", "type" to "movie"),
                arrayOf("imdbId" to "tt2", "type" to "movie", "progressPercent" to 100),
                arrayOf("type" to "movie", "progressPercent" to 40))) {
            play(*extras).destroy()
        }
        // seeks() counts this whole test's log lines, so the three runs together seek once.
        assertEquals(1, seeks())
        // Both runs with an imdbId start at 0.0, so 100% counts as a fresh viewing; the run
        // without one sends nothing.
        assertEquals(listOf("start tt1 0.0", "stop tt1", "start tt2 0.0", "stop tt2"),
            Host.events.map { "${it["action"]} ${it["imdbId"]}" + if (it["action"] == "start") " ${it["progress"]}" else "" })
    }

    @Test fun stopOnDestroyAndOnNewIntent() {
        val controller = play("imdbId" to "tt1", "type" to "movie", "progressPercent" to 40)
        // newIntent must stop tt1 before starting tt2.
        controller.newIntent(Host.playerIntent(mapOf("url" to server.url("movie.mkv?b"), "imdbId" to "tt2", "type" to "movie", "progressPercent" to 50)))
        // Waits for start, stop and start before reading the position.
        Host.runUntil { controller.get().player!!.playbackState == Player.STATE_READY && Host.events.size == 3 }
        val player = controller.get().player!!
        // The stop event's progress must be this percentage of the real duration, within 0.01.
        val percent = player.currentPosition * 100.0 / player.duration
        controller.destroy()
        assertEquals(listOf("start tt1", "stop tt1", "start tt2", "stop tt2"), Host.events.map { "${it["action"]} ${it["imdbId"]}" })
        assertEquals(percent, Host.events[3]["progress"] as Double, 0.01)
    }
}
