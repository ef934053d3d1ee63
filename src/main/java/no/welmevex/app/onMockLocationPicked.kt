package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * A point picked for the mock location (MockLocationPickedLambda): the debug GPS is held there, as
 * the long-press sheet's "fake GPS" holds it, and [mockEnabledState] says the mock is on.
 */
fun onMockLocationPicked(
    locationScope: CoroutineScope,
    mockEnabledState: MutableState<*>,
    context: Context,
    searchErrorState: MutableState<*>,
    waypointLoadErrorState: MutableState<*>,
    programmaticMoveInProgressState: MutableState<*>,
    lat: Double,
    lon: Double,
) {
    NaviMapTestHooks.holdDebugGps(lat, lon)
    @Suppress("UNCHECKED_CAST")
    (mockEnabledState as MutableState<Boolean>).value = true
}
