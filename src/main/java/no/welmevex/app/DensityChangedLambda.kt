package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class DensityChangedLambda(
    private val uiHandler: Handler,
    private val searchErrorState: MutableState<*>,
    private val poiErrorState: MutableState<*>,
    private val carouselItemWidthState: MutableState<*>,
    private val searchResultsState: MutableState<*>,
    private val clickGuardMsState: MutableIntState,
) : Function1<Double, Any> {
    /**
     * densityDpi is the only per-call input and goes last. The Handler and holders are captured by
     * reference, so onDensityChanged acts on their current values. clickGuardMsState is a
     * MutableIntState and cannot trade places with a MutableState<*>.
     */
    override fun invoke(densityDpi: Double): Any {
        return onDensityChanged(uiHandler, searchErrorState, poiErrorState, carouselItemWidthState, searchResultsState, clickGuardMsState, densityDpi)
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
        ): DensityChangedLambda = DensityChangedLambda(uiHandler, searchErrorState, poiErrorState, carouselItemWidthState, searchResultsState, clickGuardMsState)
    }
}
