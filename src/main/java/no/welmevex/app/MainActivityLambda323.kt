package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class MainActivityLambda323(
    private val `$searchResultsMarkerAleState`: MutableState<*>,
) : Function3<Double, Double, Double, Any> {
    /**
     * This mirrors MainActivityLambda316 but calls onMarkerScaleChangedSecondary. The three
     * Doubles keep the order density, lat, bandScale.
     */
    override fun invoke(density: Double, lat: Double, bandScale: Double): Any {
        return onMarkerScaleChangedSecondary(`$searchResultsMarkerAleState`, density, lat, bandScale)
    }

    companion object {
        @JvmStatic
        fun create(`$searchResultsMarkerAleState`: MutableState<*>): MainActivityLambda323 = MainActivityLambda323(`$searchResultsMarkerAleState`)
    }
}
