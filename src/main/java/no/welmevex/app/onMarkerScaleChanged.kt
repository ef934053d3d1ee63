package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The search results' marker scale (MarkerScaleChangedLambda): the screen [density] times the zoom
 * band's [bandScale], kept in [searchResultsMarkerAleState].
 */
fun onMarkerScaleChanged(searchResultsMarkerAleState: MutableState<*>, density: Double, lat: Double, bandScale: Double) {
    @Suppress("UNCHECKED_CAST")
    (searchResultsMarkerAleState as MutableState<Double>).value = density * bandScale
}
