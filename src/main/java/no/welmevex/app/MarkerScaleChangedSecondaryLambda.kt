package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class MarkerScaleChangedSecondaryLambda(
    private val `$searchResultsMarkerAleState`: MutableState<*>,
) : Function3<Double, Double, Double, Any> {
    /**
     * This mirrors MarkerScaleChangedLambda but calls onMarkerScaleChangedSecondary. The three
     * Doubles keep the order density, lat, bandScale.
     */
    override fun invoke(density: Double, lat: Double, bandScale: Double): Any {
        return onMarkerScaleChangedSecondary(`$searchResultsMarkerAleState`, density, lat, bandScale)
    }

    companion object {
        @JvmStatic
        fun create(`$searchResultsMarkerAleState`: MutableState<*>): MarkerScaleChangedSecondaryLambda = MarkerScaleChangedSecondaryLambda(`$searchResultsMarkerAleState`)
    }
}
