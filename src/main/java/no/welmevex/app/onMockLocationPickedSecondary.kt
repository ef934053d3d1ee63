package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** The second mock-location picker's point (MockLocationPickedSecondaryLambda), held as [onMockLocationPicked] holds it. */
fun onMockLocationPickedSecondary(
    locationScope: CoroutineScope,
    mockEnabledState: MutableState<*>,
    context: Context,
    searchErrorState: MutableState<*>,
    waypointLoadErrorState: MutableState<*>,
    programmaticMoveInProgressState: MutableState<*>,
    lat: Double,
    lon: Double,
) = onMockLocationPicked(
    locationScope, mockEnabledState, context, searchErrorState, waypointLoadErrorState, programmaticMoveInProgressState, lat, lon,
)
