// Stand-in for Guava's ImmutableList under its minified name; hands on to the real class.
package l1

import com.google.common.collect.ImmutableList

object I_2 {
    fun <E : Any> s(element: E): ImmutableList<E> = ImmutableList.of(element)
}
