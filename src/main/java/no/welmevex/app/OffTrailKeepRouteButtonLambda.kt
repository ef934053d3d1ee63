/*
 * A two-argument function holding an OffRouteCoordinator and two state holders. When invoked with
 * a Composer and an Int, it hands all five to MainActivityKt.composeKeepRouteButton.
 * OffTrailDialog casts it to a composable lambda for its dismiss button and passes the prompt
 * state second and status third.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class OffTrailKeepRouteButtonLambda(
    offRouteCoordinator: OffRouteCoordinator,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val offRouteCoordinator: OffRouteCoordinator
    @JvmField
    val showHikingReroutePrompt: MutableState<*>
    @JvmField
    val status: MutableState<*>

    init {
        this.offRouteCoordinator = offRouteCoordinator
        this.showHikingReroutePrompt = mutableState
        this.status = mutableState2
    }

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Passing anything other than a Composer and an Int, or null, throws ClassCastException.
        return MainActivityKt.composeKeepRouteButton(this.offRouteCoordinator, this.showHikingReroutePrompt, this.status, obj as Composer?, obj2 as Int?)
    }

    companion object {
        @JvmStatic
        fun create(
            offRouteCoordinator: OffRouteCoordinator,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): OffTrailKeepRouteButtonLambda {
            return OffTrailKeepRouteButtonLambda(offRouteCoordinator, mutableState, mutableState2)
        }
    }
}
