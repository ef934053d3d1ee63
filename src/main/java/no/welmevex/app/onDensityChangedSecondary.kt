package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** The second carousel's density change (DensityChangedSecondaryLambda), as [onDensityChanged]. */
fun onDensityChangedSecondary(
    uiHandler: Handler,
    searchErrorState: MutableState<*>,
    poiErrorState: MutableState<*>,
    carouselItemWidthState: MutableState<*>,
    searchResultsState: MutableState<*>,
    clickGuardMsState: MutableIntState,
    densityDpi: Double,
) = onDensityChanged(uiHandler, searchErrorState, poiErrorState, carouselItemWidthState, searchResultsState, clickGuardMsState, densityDpi)
