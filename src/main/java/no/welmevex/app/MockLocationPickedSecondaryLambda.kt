package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Kompilert Compose-lambda (artefakt)
class MockLocationPickedSecondaryLambda(
    private val locationScope: CoroutineScope,
    private val mockEnabledState: MutableState<*>,
    private val context: Context,
    private val searchErrorState: MutableState<*>,
    private val waypointLoadErrorState: MutableState<*>,
    private val programmaticMoveInProgressState: MutableState<*>,
) : Function2<Double, Double, Any> {
    /**
     * This captures exactly what MockLocationPickedLambda captures, in the same order, so both can be
     * built from the same values. Only the called function differs. lat and lon are both Double,
     * so a swap still compiles.
     */
    override fun invoke(lat: Double, lon: Double): Any {
        return onMockLocationPickedSecondary(locationScope, mockEnabledState, context, searchErrorState, waypointLoadErrorState, programmaticMoveInProgressState, lat, lon)
    }

    companion object {
        @JvmStatic
        fun create(
            locationScope: CoroutineScope,
            mockEnabledState: MutableState<*>,
            context: Context,
            searchErrorState: MutableState<*>,
            waypointLoadErrorState: MutableState<*>,
            programmaticMoveInProgressState: MutableState<*>,
        ): MockLocationPickedSecondaryLambda = MockLocationPickedSecondaryLambda(locationScope, mockEnabledState, context, searchErrorState, waypointLoadErrorState, programmaticMoveInProgressState)
    }
}
