// Stand-in for media3's Assertions under its minified name; hands on to the real class.
package a

import androidx.media3.common.util.Assertions

object a_2 {
    fun v(expression: Boolean) = Assertions.checkState(expression)
}
