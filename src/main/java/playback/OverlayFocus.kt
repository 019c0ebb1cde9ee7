package playback

/** Button of the loading overlay that takes focus. */
enum class OverlayFocus { AUDIO, SUBTITLES }
