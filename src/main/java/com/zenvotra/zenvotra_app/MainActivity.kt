/*
 * Creates the scrobble channel when the activity is created and keeps it in a companion field, so
 * the channel is null until onCreate runs and stays set after the activity is gone.
 */
package com.zenvotra.zenvotra_app

import android.app.Activity
import android.os.Bundle

import io.flutter.plugin.common.MethodChannel

/** The app's activity; it opens the channel on which PlayerActivity sends its scrobble events. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scrobbleChannel = MethodChannel("com.zenvotra.zenvotra_app/scrobble")
    }

    companion object {
        /** Channel to the app's side. */
        var scrobbleChannel: MethodChannel? = null
    }
}
