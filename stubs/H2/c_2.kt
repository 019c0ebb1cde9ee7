// Stand-in for the HTTP client's timeout under its minified name.
package H2

object c_2 {
    /** Timeout in ms. */
    fun b() = 30_000
}
