/*
 * Integer colour codes for map elements; the numbering skips values such as 5, 9 and 13, which
 * have no name here.
 */
package no.welmevex.app

/** Fargekoder for kartelementer. */
object DrapeColor {
    const val RED = 1
    const val BLUE = 2
    const val PURPLE = 3
    const val YELLOW = 4
    const val BROWN = 6
    const val GREEN = 7
    const val ORANGE = 8
    const val LIGHT_BLUE = 10
    const val CYAN = 11
    const val TEAL = 12
    const val DEEP_ORANGE = 14
    const val GRAY = 15
}
