package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class MarkerScaleChangedSecondaryLambda(
    private val searchResultsMarkerScaleState: MutableState<*>,
) : Function3<Double, Double, Double, Any> {
    /**
     * This mirrors MarkerScaleChangedLambda but calls onMarkerScaleChangedSecondary. The three
     * Doubles keep the order density, lat, bandScale.
     */
    override fun invoke(density: Double, lat: Double, bandScale: Double): Any {
        return onMarkerScaleChangedSecondary(searchResultsMarkerScaleState, density, lat, bandScale)
    }

    companion object {
        @JvmStatic
        fun create(searchResultsMarkerScaleState: MutableState<*>): MarkerScaleChangedSecondaryLambda = MarkerScaleChangedSecondaryLambda(searchResultsMarkerScaleState)
    }
}
