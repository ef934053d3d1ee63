/*
 * POI icon codes, with NONE as 0; declaration order is not numeric order.
 */
package no.welmevex.app

/** POI‑ikonkoder. */
object DrapeIcon {
    const val NONE = 0
    const val HOTEL = 1
    const val MOUNTAIN = 12
    const val PARK = 15
    const val INFORMATION = 32
    const val SIGHTS = 18
    const val TRANSPORT = 22
}
