// Stand-in for media3's TrackSelectionParameters.Builder under its minified name; each setting is
// handed on to the real builder.
package Z

class j_2(parameters: k_2) {
    val real = parameters.real.buildUpon()

    /** Preferred audio languages. */
    var l: List<String> = emptyList()
        set(value) { field = value; real.setPreferredAudioLanguages(*value.toTypedArray()) }
    /** Select an undetermined text language. */
    var C = false
        set(value) { field = value; real.setSelectUndeterminedTextLanguage(value) }

    fun m() = apply { real.clearViewportSizeConstraints() }
    fun j(trackType: Int, disabled: Boolean) = apply { real.setTrackTypeDisabled(trackType, disabled) }
    fun a() = k_2(this)
}
