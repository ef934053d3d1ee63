package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The second marker scale (MarkerScaleChangedSecondaryLambda), as [onMarkerScaleChanged]. */
fun onMarkerScaleChangedSecondary(searchResultsMarkerScaleState: MutableState<*>, density: Double, lat: Double, bandScale: Double) =
    onMarkerScaleChanged(searchResultsMarkerScaleState, density, lat, bandScale)
