/*
 * Wraps a MutableState holder as a three-Double function that passes density, lat and bandScale,
 * in that order, to onMarkerScaleChanged and returns its result unchanged.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class MarkerScaleChangedLambda(
    private val searchResultsMarkerScaleState: MutableState<*>,
) : Function3<Double, Double, Double, Any> {
    override fun invoke(density: Double, lat: Double, bandScale: Double): Any {
        return onMarkerScaleChanged(searchResultsMarkerScaleState, density, lat, bandScale)
    }

    companion object {
        @JvmStatic
        fun create(searchResultsMarkerScaleState: MutableState<*>): MarkerScaleChangedLambda = MarkerScaleChangedLambda(searchResultsMarkerScaleState)
    }
}
