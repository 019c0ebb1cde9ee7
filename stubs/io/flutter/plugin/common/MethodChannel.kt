// Stand-in for Flutter's MethodChannel: the Flutter engine and the app's Dart side are not built
// here. A call is logged and handed to `handler`, which the app's side (a test, the launcher) sets.
package io.flutter.plugin.common

import android.util.Log

class MethodChannel(val name: String) {
    var handler: ((method: String, arguments: Any?) -> Unit)? = null

    /**
     * Unlike Flutter's, this stub never calls the callback with a reply.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: Any?) {
        Log.i("MethodChannel", "$name: $method $arguments")
        handler?.invoke(method, arguments)
    }
}
