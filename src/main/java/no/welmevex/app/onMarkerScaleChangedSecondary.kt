package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The second marker scale (MainActivityLambda323), as [onMarkerScaleChanged]. */
fun onMarkerScaleChangedSecondary(searchResultsMarkerAleState: MutableState<*>, density: Double, lat: Double, bandScale: Double) =
    onMarkerScaleChanged(searchResultsMarkerAleState, density, lat, bandScale)
