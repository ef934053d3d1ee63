package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The second marker scale (MarkerScaleChangedSecondaryLambda), as [onMarkerScaleChanged]. */
fun onMarkerScaleChangedSecondary(searchResultsMarkerAleState: MutableState<*>, density: Double, lat: Double, bandScale: Double) =
    onMarkerScaleChanged(searchResultsMarkerAleState, density, lat, bandScale)
