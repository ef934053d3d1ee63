package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The screen density changed (DensityChangedLambda): the result carousel's item width, measured
 * at the old density, is reset to 0 so that it is measured again.
 */
fun onDensityChanged(
    uiHandler: Handler,
    searchErrorState: MutableState<*>,
    poiErrorState: MutableState<*>,
    carouselItemWidthState: MutableState<*>,
    searchResultsState: MutableState<*>,
    clickGuardMsState: MutableIntState,
    densityDpi: Double,
) {
    @Suppress("UNCHECKED_CAST")
    (carouselItemWidthState as MutableState<Int>).value = 0
}
