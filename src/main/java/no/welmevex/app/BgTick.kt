/*
 * Immutable snapshot of one background-indexing status tick for the UI.
 */
package no.welmevex.app

internal data class BgTick(
    val indexedLine: String,
    val placeLine: String,
    val pushIndexedToStatus: Boolean,
    val pushPlaceToStatus: Boolean,
    val busy: Boolean,
)
