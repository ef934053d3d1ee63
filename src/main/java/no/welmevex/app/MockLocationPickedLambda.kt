package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Kompilert Compose-lambda (artefakt)
class MockLocationPickedLambda(
    private val locationScope: CoroutineScope,
    private val mockEnabledState: MutableState<*>,
    private val context: Context,
    private val searchErrorState: MutableState<*>,
    private val waypointLoadErrorState: MutableState<*>,
    private val programmaticMoveInProgressState: MutableState<*>,
) : Function2<Double, Double, Any> {
    /**
     * lat and lon are separate Doubles passed last in that order; swapping them still compiles.
     * The scope, the Context and the holders are passed by reference, so cancelling
     * locationScope affects anything the callee starts in it.
     */
    override fun invoke(lat: Double, lon: Double): Any {
        return onMockLocationPicked(locationScope, mockEnabledState, context, searchErrorState, waypointLoadErrorState, programmaticMoveInProgressState, lat, lon)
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
        ): MockLocationPickedLambda = MockLocationPickedLambda(locationScope, mockEnabledState, context, searchErrorState, waypointLoadErrorState, programmaticMoveInProgressState)
    }
}
