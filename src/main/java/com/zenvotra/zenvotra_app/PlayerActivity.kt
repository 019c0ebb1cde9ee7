/*
 * Plays one stream URL at a time in a full-screen Android activity, using Media3 ExoPlayer over an
 * OkHttp client, with runtime audio and subtitle choice, a diagnostics overlay, resume and
 * start/stop scrobble events. onCreate builds the view tree once and calls loadFromIntent, and
 * onNewIntent reports the current file as stopped and then calls loadFromIntent again. Each load
 * resets per-file fields and rebuilds the whole player stack: HTTP client, data source,
 * extractors, bandwidth meter, renderers, track selector and player. The listener objects receive
 * this activity, so the public fields double as state shared with them. Scrobble state moves from
 * "" to "start" in applyResumePosition and to "stop" in reportStop.
 */
package com.zenvotra.zenvotra_app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import playback.AudioTrackOption
import playback.DecoderInfoListener
import playback.HeaderInterceptor
import playback.OverlayFocus
import playback.PlaybackListener
import playback.SubtitleTrackOption
import playback.TrackChoiceListener

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Native player activity:
 * - Audio track selection
 * - Subtitle selection
 * - HDR/codec info overlay
 * - Buffering/speed stats
 * - Resume: the app passes a saved progress percent on open; playback resumes at
 *   the same relative position once the real duration is known.
 * - Scrobble: start/stop events are sent to the app.
 */
class PlayerActivity : Activity() {
    /**
     * Null before the first load and between release and rebuild in loadFromIntent; the dialogs,
     * key handling, stats and progress loop all return early while it is null.
     */
    var player: ExoPlayer? = null
    var playerView: PlayerView? = null
    var statsView: TextView? = null
    /**
     * Mirrors statsView visibility; toggleStatsOverlay is the only place in this class that flips
     * it.
     */
    var overlayVisible = false
    /** Track selector of the current player. */
    var trackSelector: DefaultTrackSelector? = null

    // Playback context passed from the app
    var url: String = ""
    var imdbId: String? = null
    var type: String? = null
    /**
     * Null when the intent lacks the value, and then the scrobble event leaves the key out.
     */
    var season: Int? = null
    var episode: Int? = null

    // Resume (app-progress %, 1..99)
    var resumePercent: Int? = null

    // Native-only features
    var bandwidthMeter: DefaultBandwidthMeter? = null
    var loadingView: View? = null
    /**
     * Bound to the main looper, so the posted runnables run on the UI thread and may touch views
     * directly.
     */
    val handler = Handler(Looper.getMainLooper())
    var errorCount = 0

    // Diagnostic stats
    var lastPositionMs = 0L
    var droppedFrames = 0
    /**
     * An empty string means no decoder name is known yet: updateStatsText then shows "..." for
     * video and reports empty audio as "Passthrough".
     */
    var videoDecoderName = ""
    var audioDecoderName = ""

    /**
     * Loads the stream described by the intent; used by onCreate and onNewIntent.
     */
    fun loadFromIntent(intent: Intent) {
        // A missing url closes the activity instead of loading; onCreate has already rejected a
        // blank one at launch.
        val newUrl = intent.getStringExtra("url")
        if (newUrl == null) { finish(); return }
        url = newUrl
        imdbId = intent.getStringExtra("imdbId")
        type = intent.getStringExtra("type")
        // -1 marks an absent extra and becomes null, while 0 is kept as a valid season or episode
        // number.
        season = intent.getIntExtra("season", -1).takeIf { it >= 0 }
        episode = intent.getIntExtra("episode", -1).takeIf { it >= 0 }
        // Only 1..99 counts as a resume point, so 0 and 100 both become null and playback starts
        // from the default position.
        resumePercent = intent.getIntExtra("progressPercent", -1).takeIf { it in 1..99 }
        // Combined with resumePercent on the next statement, for example 40% of 3,600,000 ms gives
        // 1,440,000 ms; if either value is missing the start position stays null.
        val metaDurationMs = intent.getLongExtra("durationMs", -1L).takeIf { it > 0L }
        // Initial position estimated from the metadata duration
        startPositionMs = resumePercent?.let { pct -> metaDurationMs?.let { pct * it / 100L } }

        // Per-file state reset — must not leak from a previous playback.
        resumeApplied = false
        // The reset runs after onNewIntent's reportStop has already used the old state; the new
        // file sends nothing on stop until applyResumePosition has sent "start".
        scrobbleState = ""
        videoDecoderName = ""
        audioDecoderName = ""
        errorCount = 0
        lastPositionMs = 0
        droppedFrames = 0
        loadingView?.visibility = View.GONE

        Log.i("ZenvotraPlayer",
            "load: imdb=$imdbId type=$type s=$season e=$episode resumePct=$resumePercent metaDurationMs=$metaDurationMs startPositionMs=$startPositionMs")
        // Anything that is not a HashMap, or a missing extra, yields an empty header map.
        val headers = intent.getSerializableExtra("headers") as? HashMap<String, String> ?: hashMapOf()

        // Release previous player
        handler.removeCallbacks(hideLoadingRunnable)
        // The old player is released before the new stack is built, so two players never decode at
        // once, and the view is detached from it.
        player?.release()
        player = null
        playerView?.player = null

        // Empty when the URL cannot be parsed or has no host; HeaderInterceptor receives this
        // host.
        val host = try { Uri.parse(url).host ?: "" } catch (e: Throwable) { "" }

        // HTTP client with redirects, timeouts and the request headers
        // (network interceptors see each redirect too, so another host gets no headers)
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.followRedirects(true)
        clientBuilder.followSslRedirects(true)
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)
        clientBuilder.addNetworkInterceptor(HeaderInterceptor(headers, host))
        clientBuilder.addNetworkInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        val httpFactory = OkHttpDataSource.Factory(clientBuilder.build())
        val dataFactory = DefaultDataSource.Factory(this, httpFactory)

        val extractors = DefaultExtractorsFactory()
        // Sets how many bytes the TS extractor searches for a timestamp.
        extractors.setTsExtractorTimestampSearchBytes(338400)
        extractors.setConstantBitrateSeekingEnabled(true)
        // Makes streams without a seek index seekable by assuming a constant bitrate, and the
        // second call applies this even when that assumption may not hold.
        extractors.setConstantBitrateSeekingAlwaysEnabled(true)

        val initialBitrates = HashMap<Int, Long>(8)
        // Only the unknown network type gets an initial estimate; every other listed type gets
        // C.TIME_UNSET.
        initialBitrates[C.NETWORK_TYPE_UNKNOWN] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE
        initialBitrates[C.NETWORK_TYPE_WIFI] = C.TIME_UNSET
        initialBitrates[C.NETWORK_TYPE_2G] = C.TIME_UNSET
        initialBitrates[C.NETWORK_TYPE_3G] = C.TIME_UNSET
        initialBitrates[C.NETWORK_TYPE_4G] = C.TIME_UNSET
        initialBitrates[C.NETWORK_TYPE_5G_NSA] = C.TIME_UNSET
        initialBitrates[C.NETWORK_TYPE_5G_SA] = C.TIME_UNSET
        initialBitrates[C.NETWORK_TYPE_ETHERNET] = C.TIME_UNSET
        val meterBuilder = DefaultBandwidthMeter.Builder(applicationContext)
        // Each map entry is passed to the builder as a per-network-type initial estimate.
        initialBitrates.forEach { (networkType, estimate) -> meterBuilder.setInitialBitrateEstimate(networkType, estimate) }
        val meter = meterBuilder.build()
        // Kept so updateStatsText can read the live bitrate estimate.
        bandwidthMeter = meter

        val renderersFactory = DefaultRenderersFactory(this)
        // If a decoder fails to initialise, the player tries the next matching decoder instead of
        // failing.
        renderersFactory.setEnableDecoderFallback(true)
        // Extension renderers, when present in the build, are chosen ahead of the platform
        // decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        // Track selector with language preference
        val selector = DefaultTrackSelector(this)
        val paramsBuilder = selector.buildUponParameters()
        paramsBuilder.setPreferredAudioLanguages("en")
        // With no viewport limit, video resolution is not capped to the screen size.
        paramsBuilder.clearViewportSizeConstraints()
        // Allows subtitle tracks with no declared language to be selected.
        paramsBuilder.setSelectUndeterminedTextLanguage(true)
        selector.setParameters(paramsBuilder.build())
        trackSelector = selector

        val mediaItemBuilder = MediaItem.Builder()
        mediaItemBuilder.setUri(Uri.parse(url))
        // Reads the activity's current intent rather than the parameter; onNewIntent calls
        // setIntent first so both refer to the same intent.
        val ctMime = getIntent().getStringExtra("mimeType")
        if (ctMime != null && !ctMime.isBlank()) {
            mediaItemBuilder.setMimeType(ctMime)
        } else if (url.contains(".m3u8")) {
            mediaItemBuilder.setMimeType("application/x-mpegURL")
        }

        // Build player
        val playerBuilder = ExoPlayer.Builder(this, renderersFactory)
        playerBuilder.setTrackSelector(selector)
        playerBuilder.setBandwidthMeter(meter)
        playerBuilder.setMediaSourceFactory(DefaultMediaSourceFactory(dataFactory, extractors))
        val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()
        // The true flag lets the player request and react to audio focus itself.
        playerBuilder.setAudioAttributes(audioAttributes, true)
        val newPlayer = playerBuilder.build()

        playerView?.player = newPlayer

        // Both listeners receive this activity and so can read and write its public fields.
        newPlayer.addListener(PlaybackListener(this, newPlayer))
        newPlayer.addAnalyticsListener(DecoderInfoListener(this))

        // Start at the estimated resume position when it is known, otherwise from the default position
        val start = startPositionMs
        // Only the metadata estimate is used here; applyResumePosition later compares it with the
        // real duration.
        if (start != null) {
            newPlayer.setMediaItem(mediaItemBuilder.build(), start)
        } else {
            newPlayer.setMediaItem(mediaItemBuilder.build())
        }
        newPlayer.prepare()
        newPlayer.playWhenReady = true

        player = newPlayer
    }

    fun sendScrobble(state: String, percent: Double) {
        // Without an id and a type no event is built or sent.
        val mid = imdbId ?: return
        val t = type ?: return
        val event = mutableMapOf<String, Any>(
            "action" to state,
            "imdbId" to mid,
            "type" to t,
            "progress" to percent,
        )
        season?.let { event["season"] = it }
        episode?.let { event["episode"] = it }
        // The safe call means nothing is sent while the channel is null.
        MainActivity.scrobbleChannel?.invokeMethod("scrobble", event, null)
    }

    /** Sends a final "stop" once, if a "start" was sent for the current file. */
    fun reportStop() {
        val p = player ?: return
        // Sends only when the state is "start", so a file that never reported start, or one
        // already stopped, sends no second stop.
        if (scrobbleState.isEmpty() || scrobbleState == "stop") return
        sendScrobble("stop", playbackFraction(p))
        scrobbleState = "stop"
    }

    /**
     * Playback position as a percentage (0–100) of the duration.
     */
    fun playbackFraction(player: ExoPlayer): Double {
        val dur = player.duration
        // Position 1,800,000 of 3,600,000 ms gives 50.0; an unknown or zero duration gives 0.0.
        return if (dur > 0) (player.currentPosition.toDouble() / dur * 100.0).coerceIn(0.0, 100.0) else 0.0
    }

    /**
     * Set in applyResumePosition and cleared in loadFromIntent.
     */
    var resumeApplied = false  // Only seek once per file
    /**
     * Moves "" → "start" → "stop" per file; loadFromIntent resets it to "".
     */
    var scrobbleState = ""  // Track what we've sent: "start", "stop"

    /** One-shot, once the real duration is known: logs the drift of the initial position,
     *  or seeks to the resume percentage when no initial position was set; then reports "start".
     *  Without a resume percentage nothing is seeked and "start" is reported at 0%. */
    fun applyResumePosition(player: ExoPlayer) {
        // With no resume percent, pct is 0 and the "start" event reports 0%.
        val pct = resumePercent ?: 0
        if (resumeApplied) return
        // An unknown duration (C.TIME_UNSET is negative) returns before the flag is set, so a
        // later call can still apply the resume.
        if (player.duration <= 0) return
        resumeApplied = true
        val seeded = startPositionMs
        if (seeded != null) {
            // No seek on this branch: with a start of 1,440,000 ms, 40% of a real 3,000,000 ms is
            // 1,200,000 ms, logged as a drift of -240,000 ms.
            val target = player.duration * pct / 100
            Log.i("ZenvotraPlayer",
                "resume via initial position: started at $seeded ms; $pct% of real duration ${player.duration} ms = $target ms " +
                "(drift ${target - seeded} ms)")
        } else if (pct > 0) {
            val targetMs = player.duration * pct / 100
            Log.i("ZenvotraPlayer",
                "→ seeking to $targetMs ms ($pct% of ${player.duration} ms)")
            player.seekTo(targetMs)
        }
        scrobbleState = "start"
        // Carries the resume percentage, not a measured position.
        sendScrobble("start", pct.toDouble())
    }

    /**
     * Resume position estimated from the metadata duration; it is null when the resume percent or
     * duration is missing.
     */
    var startPositionMs: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Full-screen immersive
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Hide system bars with sticky escape gesture
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )

        val launchUrl = intent.getStringExtra("url")
        // Finishing before any view is built means onDestroy runs with no player and the handler
        // loop is never started.
        if (launchUrl.isNullOrBlank()) { finish(); return }

        // FrameLayout holding the PlayerView + stats overlay
        val container = FrameLayout(this)

        // PlayerView first (underneath)
        playerView = layoutInflater.inflate(R.layout.native_player, container, false) as PlayerView
        // The controller auto-shows and hides after 5 seconds; next and previous are hidden
        // because only one item is loaded.
        playerView!!.setControllerAutoShow(true)
        playerView!!.setControllerShowTimeoutMs(5000)
        playerView!!.setShowNextButton(false)
        playerView!!.setShowPreviousButton(false)
        container.addView(playerView)

        // Stats overlay (top-left, floating above PlayerView)
        statsView = TextView(this).apply {
            visibility = View.GONE
            setBackgroundColor(Color.parseColor("#88000000"))
            setTextColor(Color.parseColor("#DDFFFFFF"))
            textSize = 12f
            typeface = Typeface.MONOSPACE
            setPadding(24, 20, 24, 20)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START or Gravity.TOP
                setMargins(24, 24, 0, 0)
            }
        }
        container.addView(statsView)

        // Loading overlay — shown while stream is fetched
        loadingView = layoutInflater.inflate(R.layout.native_player_loading, container, false)
        // A FrameLayout draws later children on top, so the loading overlay covers the stats view
        // and the player.
        container.addView(loadingView)

        setContentView(container)

        // Menu buttons — in both PlayerView controller AND loading overlay
        playerView?.findViewById<Button>(R.id.action_stats)?.setOnClickListener { toggleStatsOverlay() }
        playerView?.findViewById<Button>(R.id.action_subtitles)?.setOnClickListener { showSubtitleDialog() }
        playerView?.findViewById<Button>(R.id.action_audio)?.setOnClickListener { showAudioTrackDialog() }
        loadingView?.findViewById<Button>(R.id.loading_audio_btn)?.setOnClickListener { showAudioTrackDialog() }
        loadingView?.findViewById<Button>(R.id.loading_subtitle_btn)?.setOnClickListener { showSubtitleDialog() }

        loadFromIntent(intent)
        // The progress loop starts once here; onNewIntent does not post it again.
        handler.post(progressRunnable)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent for the running activity: report the previous file as stopped, then load the new one.
        setIntent(intent)
        // Must run before loadFromIntent, which releases the player and resets scrobbleState.
        reportStop()
        loadFromIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handle key presses from TV remote — runtime switching for audio/subtitle
        when (keyCode) {
            // Audio: menu key or audio track key
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK -> {
                // Returning true consumes the key so the system does not also handle it.
                showAudioTrackDialog(); return true
            }
            // Subtitle menu
            KeyEvent.KEYCODE_M -> {
                showSubtitleDialog(); return true
            }
            // Info / diagnostics
            KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_INFO -> {
                toggleStatsOverlay(); return true
            }
            // C / Captions key — toggle subtitles on/off for quick switching
            KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_CAPTIONS -> {
                // The key is consumed even when no player exists.
                val p = player ?: return true
                val builder = p.trackSelectionParameters.buildUpon()
                // Flips the text-track disabled state: disables subtitles if they are currently
                // enabled, and the reverse.
                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !isTextDisabled(p))
                p.trackSelectionParameters = builder.build()
                // isTextDisabled is read after the new parameters are set, so the toast shows the
                // new state.
                Toast.makeText(this, "Subtitles " + (if (isTextDisabled(p)) "off" else "on"), Toast.LENGTH_SHORT).show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Show available audio tracks for runtime switching */
    fun showAudioTrackDialog() {
        val p = player ?: return
        // A snapshot: group indices stored in the options refer to this list, which is also handed
        // to the choice listener.
        val tracks = p.currentTracks.groups.toList()
        val trackInfos = ArrayList<AudioTrackOption>()

        tracks.forEachIndexed { idx, group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val fmt = group.getTrackFormat(i)
                    val isSelected = group.isTrackSelected(i)
                    val checkmark = if (isSelected) "✓  " else "    "
                    // For example, language "en", mime "audio/ac3", 6 channels and 640,000 bps
                    // give "English · AC3 (Dolby Digital) · 5.1 Surround · 640 kbps" on an
                    // English-language device.
                    val shortLabel = (fmt.language?.let { l -> Locale(l).displayLanguage } ?: "Unknown") + "  ·  " + codecName(fmt.sampleMimeType) + (if (fmt.channelCount > 0) "  ·  " + channelLayoutName(fmt.channelCount) else "") + (if (fmt.bitrate > 0) "  ·  " + formatBitrate(fmt.bitrate) else "")
                    // idx is the group's position in the snapshot and i is the track within that
                    // group.
                    trackInfos.add(AudioTrackOption(idx, "$checkmark$shortLabel", i))
                }
            }
        }

        // Before the player reports tracks the list is empty, and only a toast is shown.
        if (trackInfos.isEmpty()) {
            Toast.makeText(this, "No audio tracks detected yet", Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle("Audio Track (${trackInfos.size} available)")
        val choices = trackInfos.map { it.label }.toTypedArray()
        // The listener maps the clicked row back to its option, snapshot group and player.
        builder.setItems(choices, TrackChoiceListener(trackInfos, tracks, p, this))
            .setNegativeButton("Close", null)
            .show()
    }

    /**
     * Display name for an audio channel count.
     */
    fun channelLayoutName(channelCount: Int): String {
        // Counts other than 1, 2, 6 and 8 fall through to a plain count, such as 3 giving "3ch".
        return when (channelCount) {
            1 -> "1.0 (Mono)"
            2 -> "2.0 (Stereo)"
            6 -> "5.1 Surround"
            8 -> "7.1 Surround"
            else -> "${channelCount}ch"
        }
    }

    /** Show subtitle tracks with source identification */
    fun showSubtitleDialog() {
        val p = player ?: return
        val tracks = p.currentTracks.groups.toList()
        val trackInfos = ArrayList<SubtitleTrackOption>()
        // Off option — checked when the text track type is disabled
        val isOffSelected = isTextDisabled(p)
        val prefix = if (isOffSelected) "✓  " else "    "
        // The "Off" row always comes first and uses -1 for both the group and the track index.
        trackInfos.add(SubtitleTrackOption(-1, "${prefix}Off", -1))

        tracks.forEachIndexed { idx, group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    val fmt = group.getTrackFormat(i)
                    val label = fmt.label
                    // A track marked selected is shown unchecked while the text type is disabled,
                    // so only "Off" carries the check.
                    val selected = group.isTrackSelected(i) && !isTextDisabled(p)
                    val prefix = if (selected) "✓  " else "    "
                    // Falls back from the language's display name to the track label, then to
                    // "Unknown".
                    val lang = fmt.language?.let { l -> Locale(l).displayLanguage } ?: label ?: "Unknown"
                    val extra = if (label != null && label != lang) "  ($label)" else ""
                    trackInfos.add(SubtitleTrackOption(idx, "$prefix$lang$extra", i))
                }
            }
        }

        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle("Subtitles (${trackInfos.size - 1} available)")
        val choices = trackInfos.map { it.label }.toTypedArray()
        builder.setItems(choices, TrackChoiceListener(trackInfos, p, this, tracks))
            .setNegativeButton("Close", null)
            .show()
    }

    /** Loading overlay state + button focus */
    fun showLoadingOverlay(title: String, msg: String, showButtons: Boolean, focus: OverlayFocus) {
        loadingView?.let { lv ->
            lv.findViewById<TextView>(R.id.loading_title)?.text = title
            lv.findViewById<TextView>(R.id.loading_msg)?.apply {
                text = msg
                // An empty message hides the line instead of leaving a blank gap.
                visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
            }
            val btns = lv.findViewById<View>(R.id.loading_buttons)
            btns?.visibility = if (showButtons) View.VISIBLE else View.GONE

            lv.visibility = View.VISIBLE
            // With buttons shown, the controller is hidden and one button takes focus so a
            // remote's D-pad can reach it.
            if (showButtons) {
                playerView?.hideController()
                val focusId = when (focus) {
                    OverlayFocus.AUDIO -> R.id.loading_audio_btn
                    OverlayFocus.SUBTITLES -> R.id.loading_subtitle_btn
                }
                lv.findViewById<Button>(focusId)?.requestFocus()
            }
        }
    }

    /** Toggle HDR/codec stats overlay */
    fun toggleStatsOverlay() {
        overlayVisible = !overlayVisible
        statsView?.visibility = if (overlayVisible) View.VISIBLE else View.GONE
        if (overlayVisible) updateStatsText()
    }

    /**
     * Removed in loadFromIntent and onDestroy so that a pending hide cannot act on a later file or
     * on a destroyed activity.
     */
    val hideLoadingRunnable = Runnable {
        loadingView?.visibility = View.GONE
    }

    /**
     * Records the position every 3 seconds; it returns without rescheduling when player is null.
     */
    val progressRunnable = object : Runnable {
        override fun run() {
            val p = player ?: return
            lastPositionMs = p.currentPosition
            handler.postDelayed(this, 3000)
        }
    }

    fun updateStatsText() {
        val p = player ?: return
        val videoFmt = p.videoFormat
        val audioFmt = p.audioFormat

        // Video info
        val sb = StringBuilder()
        sb.append("VIDEO\n")
        if (videoFmt != null) {
            sb.append("  ${videoFmt.width}×${videoFmt.height}")
            // The frame rate is truncated, so 23.976 shows as 23fps.
            if (videoFmt.frameRate > 0) sb.append(" @${videoFmt.frameRate.toInt()}fps")
            sb.append('\n')
            sb.append("  Codec: ${codecName(videoFmt.sampleMimeType)}").append('\n')
            if (videoFmt.bitrate > 0) sb.append("  Bitrate: ${formatBitrate(videoFmt.bitrate)}").append('\n')
            // A PQ (ST 2084) or HLG colour transfer counts as HDR
            val colorInfo = videoFmt.colorInfo
            val hasHdr = colorInfo != null &&
                (colorInfo.colorTransfer == C.COLOR_TRANSFER_ST2084 ||
                 colorInfo.colorTransfer == C.COLOR_TRANSFER_HLG)
            sb.append("  HDR: ${if (hasHdr) "Yes (HDR10)" else "SDR"}").append('\n')
            // A decoder name starting with "OMX." or "c2." is labelled hardware; any other name,
            // including an empty one, is labelled software.
            val isHwDecoder = videoDecoderName.startsWith("OMX.") || videoDecoderName.startsWith("c2.")
            sb.append("  Decoder: ${videoDecoderName.ifEmpty { "..." }} ${if (isHwDecoder) "(HW)" else "(SW)"}").append('\n')
        } else {
            sb.append("  (buffering...)\n")
        }
        sb.append("\nAUDIO\n")
        if (audioFmt != null) {
            sb.append("  Codec: ${codecName(audioFmt.sampleMimeType)}").append('\n')
            if (audioFmt.channelCount > 0) sb.append("  Layout: ${channelLayoutName(audioFmt.channelCount)}").append('\n')
            if (audioFmt.sampleRate > 0) sb.append("  Rate: ${audioFmt.sampleRate / 1000}kHz").append('\n')
            if (audioFmt.bitrate > 0) sb.append("  Bitrate: ${formatBitrate(audioFmt.bitrate)}").append('\n')
            if (audioFmt.language != null) sb.append("  Lang: ${Locale(audioFmt.language).displayLanguage}").append('\n')
            val isFFmpeg = audioDecoderName.contains("ffmpeg", ignoreCase = true)
            val isPassthrough = audioDecoderName.isEmpty()
            // An empty name is shown as passthrough, a name containing "ffmpeg" as software
            // decode, and any other name as hardware.
            sb.append("  Decoder: ${if (isPassthrough) "Passthrough" else if (isFFmpeg) "FFmpeg (SW decode)" else "${audioDecoderName} (HW)"}").append('\n')
        } else {
            sb.append("  (no audio)\n")
        }
        sb.append("\nNETWORK\n")
        // 0 when no meter exists yet.
        val speed = bandwidthMeter?.bitrateEstimate
            ?: 0L
        // The Long estimate is narrowed to Int for formatBitrate.
        sb.append("  Speed: ${formatBitrate(speed.toInt())}").append('\n')
        // The difference in milliseconds between the buffered position and the position, shown in
        // whole seconds.
        val bufferMs = (p.bufferedPosition - p.currentPosition)
        // A buffered position of 72,500 ms at position 60,000 ms gives 12,500 ms, shown as "12s
        // ahead".
        sb.append("  Buffer: ${bufferMs / 1000}s ahead").append('\n')
        sb.append("\nPLAYBACK\n")
        val state = when (p.playbackState) {
            Player.STATE_IDLE -> "Idle"
            Player.STATE_BUFFERING -> "Buffering..."
            // READY splits on playWhenReady, so a paused player with a full buffer reads "Paused".
            Player.STATE_READY -> if (p.playWhenReady) "Playing" else "Paused"
            Player.STATE_ENDED -> "Ended"
            else -> "?"
        }
        sb.append("  State: $state").append('\n')
        val posSec = p.currentPosition / 1000
        // An unknown or zero duration shows as 0:00.
        val durSec = if (p.duration > 0) p.duration / 1000 else 0L
        sb.append("  Time: ${formatDuration(posSec)} / ${formatDuration(durSec)}").append('\n')
        // Counters are null before a video decoder exists, and both then show 0.
        val dropped = p.videoDecoderCounters?.droppedBufferCount ?: 0
        val rendered = p.videoDecoderCounters?.renderedOutputBufferCount ?: 0
        sb.append("  Frames: $rendered rendered, $dropped dropped").append('\n')

        statsView?.text = sb.toString()
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; the player and its buffer stay alive until onDestroy.
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs before release because reportStop needs the player to compute the final percentage.
        reportStop()
        handler.removeCallbacks(progressRunnable)
        handler.removeCallbacks(hideLoadingRunnable)
        player?.release()
        player = null
        playerView?.player = null
    }

    companion object {
        /**
         * Subtitles count as off only when the whole text track type is disabled, not when no text
         * track happens to be selected.
         */
        fun isTextDisabled(p: ExoPlayer): Boolean =
            p.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)

        /**
         * Unlisted types show their subtype, so "audio/true-hd" gives "true-hd"; a string without
         * a slash is returned whole and null gives "Unknown".
         */
        fun codecName(mime: String?): String = when (mime) {
            "video/avc" -> "H.264 (AVC)"
            "video/hevc" -> "H.265 (HEVC)"
            "video/av01" -> "AV1"
            "video/x-vnd.on2.vp9" -> "VP9"
            "audio/ac3" -> "AC3 (Dolby Digital)"
            "audio/eac3" -> "EAC3 (Dolby Digital+)"
            "audio/eac3-joc" -> "Dolby Atmos"
            "audio/mp4a-latm" -> "AAC"
            "audio/mpeg" -> "MP3"
            "audio/vnd.dts" -> "DTS"
            "audio/vorbis" -> "Vorbis"
            "audio/opus" -> "Opus"
            "audio/flac" -> "FLAC"
            else -> mime?.substringAfter("/") ?: "Unknown"
        }

        fun formatBitrate(bps: Int): String = when {
            // 5,400,000 gives "5.4 Mbps" (the decimal separator follows the default locale),
            // 640,500 gives "640 kbps" through integer division, and 999 gives "999 bps".
            bps >= 1_000_000 -> "%.1f Mbps".format(bps / 1_000_000.0)
            bps >= 1_000 -> "${bps / 1_000} kbps"
            else -> "$bps bps"
        }

        fun formatDuration(seconds: Long): String {
            val h = seconds / 3600
            val m = (seconds % 3600) / 60
            val s = seconds % 60
            // 3,725 seconds gives "1:02:05", and 125 seconds gives "2:05" with no hour field.
            return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
        }
    }
}
