package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class DensityChangedSecondaryLambda(
    private val uiHandler: Handler,
    private val searchErrorState: MutableState<*>,
    private val poiErrorState: MutableState<*>,
    private val carouselItemWidthState: MutableState<*>,
    private val searchResultsState: MutableState<*>,
    private val clickGuardMsState: MutableIntState,
) : Function1<Double, Any> {
    /**
     * The capture list and order match DensityChangedLambda, so both can be built from the same
     * values; this one calls onDensityChangedSecondary. densityDpi is forwarded last and
     * unchanged. The Handler stays referenced for as long as this object lives.
     */
    override fun invoke(densityDpi: Double): Any {
        return onDensityChangedSecondary(uiHandler, searchErrorState, poiErrorState, carouselItemWidthState, searchResultsState, clickGuardMsState, densityDpi)
    }

    companion object {
        @JvmStatic
        fun create(
            uiHandler: Handler,
            searchErrorState: MutableState<*>,
            poiErrorState: MutableState<*>,
            carouselItemWidthState: MutableState<*>,
            searchResultsState: MutableState<*>,
            clickGuardMsState: MutableIntState,
        ): DensityChangedSecondaryLambda = DensityChangedSecondaryLambda(uiHandler, searchErrorState, poiErrorState, carouselItemWidthState, searchResultsState, clickGuardMsState)
    }
}
