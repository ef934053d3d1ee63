package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The search results' marker scale (MarkerScaleChangedLambda): the screen [density] times the zoom
 * band's [bandScale], kept in [searchResultsMarkerScaleState].
 */
fun onMarkerScaleChanged(searchResultsMarkerScaleState: MutableState<*>, density: Double, lat: Double, bandScale: Double) {
    @Suppress("UNCHECKED_CAST")
    (searchResultsMarkerScaleState as MutableState<Double>).value = density * bandScale
}
