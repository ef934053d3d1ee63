/*
 * Pairs a track marker with an x/y position and an optional icon bitmap.
 */
package no.welmevex.app

import android.graphics.Bitmap

data class OverlayMark(
    val x: Float,
    val y: Float,
    val track: TrackMarker,
    val icon: Bitmap?,
)
