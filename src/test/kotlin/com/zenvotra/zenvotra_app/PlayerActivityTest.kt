/*
 * Robolectric tests of PlayerActivity playing the served media through the shadow decoders. Each
 * launch goes through Host, and ready() waits for READY. Tests drive the activity through
 * onKeyDown, as a remote would. dialog() presses a key, reads the latest AlertDialog's rows, may
 * click one, and lets the player settle. selected() reads back the languages the player actually
 * chose. The tests rely on movie.mkv having one video, two audio and one text group and about
 * three seconds of media.
 */
package com.zenvotra.zenvotra_app

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class PlayerActivityTest : HostTest() {
    /**
     * Waits for READY within runUntil's ten-second default; player!! fails if the launch made no
     * player.
     */
    private fun ready(activity: PlayerActivity) = activity.also { a -> Host.runUntil { a.player!!.playbackState == Player.STATE_READY } }

    private fun movie() = ready(Host.launch("url" to server.url("movie.mkv")).get())

    /**
     * Only the key-down event is sent; no key-up follows.
     */
    private fun PlayerActivity.key(code: Int) = onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    /** The dialog's rows after [code]; [click] clicks a row, then the player settles. */
    private fun PlayerActivity.dialog(code: Int, click: Int = -1): List<String> {
        key(code)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Rows are the adapter's items as strings in display order, so index 0 is the top row.
        val rows = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        if (click >= 0) shadowOf(dialog).clickOnItem(click)
        // 500 ms of looper time lets a new selection reach currentTracks.
        Host.runFor(500)
        return rows
    }

    /**
     * Gives the language of the selected track in each selected group of the type; an empty list
     * means that type plays nothing.
     */
    private fun PlayerActivity.selected(type: Int) =
        player!!.currentTracks.groups.filter { it.type == type && it.isSelected }
            .map { g -> g.getTrackFormat((0 until g.length).first { g.isTrackSelected(it) }).language }

    @Test fun servedFileReachesReadyWithEnglishAudio() {
        val activity = ready(Host.launch("url" to server.url("movie.mkv"), "headers" to hashMapOf("X-Token" to "abc")).get())
        // Duration in ms, allowed 100 ms either side of 3000.
        assertEquals(3000.0, activity.player!!.duration.toDouble(), 100.0)
        assertEquals(listOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT), activity.player!!.currentTracks.groups.map { it.type })
        assertEquals(listOf("en"), activity.selected(C.TRACK_TYPE_AUDIO))
    }

    /**
     * Only each group's first track is checked, at index 0.
     */
    @Test fun hlsStreamListsItsRenditions() {
        val activity = ready(Host.launch("url" to server.url("master.m3u8")).get())
        val formats = activity.player!!.currentTracks.groups.map { it.getTrackFormat(0) }
        assertTrue(formats.any { it.width == 96 && it.height == 64 })
        assertTrue(formats.any { it.language == "de" })
    }

    @Test fun blankOrMissingUrlFinishesWithoutPlayer() {
        // A blank url and no url must both finish the activity before any player exists.
        for (controller in listOf(Host.launch("url" to " "), Host.launch())) {
            assertTrue(controller.get().isFinishing)
            assertNull(controller.get().player)
        }
    }

    @Test fun pauseStopsPlayingAndDestroyReleases() {
        val controller = Host.launch("url" to server.url("movie.mkv"))
        val player = ready(controller.get()).player!!
        controller.pause()
        assertFalse(player.playWhenReady)
        controller.destroy()
        assertTrue(player.isReleased)
    }

    @Test fun audioDialogSwitchesTrack() {
        // A missing file gets 404 and has no tracks, so the menu key shows a toast instead of a
        // dialog.
        Host.launch("url" to server.url("missing.mkv")).get().key(KeyEvent.KEYCODE_MENU)
        assertEquals("No audio tracks detected yet", ShadowToast.getTextOfLatestToast())
        val activity = movie()
        // Row 1 carries the check mark of the playing English track, so clicking row 0 switches to
        // French.
        val rows = activity.dialog(KeyEvent.KEYCODE_MENU, click = 0)
        assertEquals(listOf(false, true), rows.map { it.startsWith("✓") })
        // The label joins language, codec and channel layout with "  ·  ".
        assertTrue(rows[0], rows[0].contains("French  ·  AAC  ·  1.0 (Mono)"))
        assertEquals(listOf("fr"), activity.selected(C.TRACK_TYPE_AUDIO))
    }

    @Test fun subtitleDialogTurnsTextOffAndOn() {
        val activity = movie()
        // The subtitle dialog lists Off first, then the one text track.
        val rows = activity.dialog(KeyEvent.KEYCODE_M, click = 0)
        assertEquals("Off", rows[0].trim().removePrefix("✓").trim())
        assertEquals(2, rows.size)
        assertTrue(PlayerActivity.isTextDisabled(activity.player!!))
        activity.dialog(KeyEvent.KEYCODE_M, click = 1)
        assertFalse(PlayerActivity.isTextDisabled(activity.player!!))
        assertEquals(listOf("de"), activity.selected(C.TRACK_TYPE_TEXT))
    }

    @Test fun captionsKeyTogglesText() {
        val activity = movie()
        activity.key(KeyEvent.KEYCODE_C)
        assertEquals("Subtitles off", ShadowToast.getTextOfLatestToast())
        activity.key(KeyEvent.KEYCODE_C)
        assertEquals("Subtitles on", ShadowToast.getTextOfLatestToast())
    }

    @Test fun statsOverlayNamesCodecsAndDecoders() {
        val activity = movie()
        // Decoder names arrive through DecoderInfoListener and may come after READY, so the test
        // waits for both before reading the overlay.
        Host.runUntil { activity.audioDecoderName.isNotEmpty() && activity.videoDecoderName.isNotEmpty() }
        activity.key(KeyEvent.KEYCODE_I)
        val text = activity.statsView!!.text.toString()
        assertEquals(View.VISIBLE, activity.statsView!!.visibility)
        for (part in listOf("H.264 (AVC)", "AAC", "1.0 (Mono)", "c2.host.avc.decoder (HW)", "c2.host.aac.decoder (HW)")) {
            assertTrue(text, text.contains(part))
        }
        // A second press hides the overlay with GONE, not INVISIBLE.
        activity.key(KeyEvent.KEYCODE_I)
        assertEquals(View.GONE, activity.statsView!!.visibility)
    }

    @Test fun headersGoOnlyToTheStreamHost() {
        ready(Host.launch("url" to server.url("redirect/movie.mkv"), "headers" to hashMapOf("X-Token" to "abc")).get())
        val (first, redirected) = server.requests.partition { it.first.startsWith("/redirect/") }
        // Header values are lists because a header may repeat.
        assertTrue(first.isNotEmpty() && first.all { it.second["x-token"] == listOf("abc") })
        assertTrue(redirected.isNotEmpty() && redirected.none { "x-token" in it.second })
    }

    @Test fun loadingOverlayAndPlaybackError() {
        val activity = Host.launch("url" to server.url("movie.mkv")).get()
        val overlay = activity.loadingView!!
        var buffering = false
        Host.runUntil {
            // Remembers whether the overlay was ever visible, since buffering may begin and end
            // between two looper steps.
            buffering = buffering || overlay.visibility == View.VISIBLE
            activity.player!!.playbackState == Player.STATE_READY && overlay.visibility == View.GONE
        }
        assertTrue(buffering)

        val failing = Host.launch("url" to server.url("missing.mkv")).get()
        val title = failing.loadingView!!.findViewById<TextView>(R.id.loading_title)
        // Up to 60 s of real time in 200 ms steps leaves room for three re-prepares of the 404
        // stream before the fourth error shows the overlay.
        Host.runUntil(60_000, 200) { title.text == "Playback error" }
        // Three retried errors plus the one that shows the overlay make four.
        assertEquals(4, failing.errorCount)
        assertEquals(View.VISIBLE, failing.loadingView!!.findViewById<View>(R.id.loading_buttons).visibility)
        // A 404 carries no renderer format, so focus goes to the audio button.
        assertTrue(failing.loadingView!!.findViewById<View>(R.id.loading_audio_btn).isFocused)
    }

    @Test fun formattingRules() {
        assertEquals("H.264 (AVC)", PlayerActivity.codecName("video/avc"))
        // An unknown MIME type keeps the part after the slash.
        assertEquals("x-matroska", PlayerActivity.codecName("video/x-matroska"))
        assertEquals("Unknown", PlayerActivity.codecName(null))
        // 1,500,000 shows as 1.5 Mbps, 128,500 as 128 kbps, and 999 stays in bps.
        assertEquals(listOf("1.5 Mbps", "128 kbps", "999 bps"), listOf(1_500_000, 128_500, 999).map { PlayerActivity.formatBitrate(it) })
        // Input is in seconds: 3725 is 1 h 2 min 5 s, and 125 with no hours gives 2:05.
        assertEquals(listOf("1:02:05", "2:05"), listOf(3725L, 125L).map { PlayerActivity.formatDuration(it) })
        // Three channels have no layout name, so the count is shown.
        assertEquals("3ch", PlayerActivity().channelLayoutName(3))
    }
}
