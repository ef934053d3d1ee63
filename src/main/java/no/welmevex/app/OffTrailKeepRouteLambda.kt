/*
 * A no-argument function holding the coordinator, the prompt state and the status state. Each time
 * it is invoked, it calls MainActivityKt.keepOriginalRoute with them and returns that result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class OffTrailKeepRouteLambda(
    offRouteCoordinator: OffRouteCoordinator,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val offRouteCoordinator: OffRouteCoordinator
    @JvmField
    val showHikingReroutePrompt: MutableState<*>
    @JvmField
    val status: MutableState<*>

    init {
        this.offRouteCoordinator = offRouteCoordinator
        // The second constructor argument becomes showHikingReroutePrompt and the third becomes
        // status. Passing them swapped still compiles, since both are MutableState<*>.
        this.showHikingReroutePrompt = mutableState
        this.status = mutableState2
    }

    override fun invoke(): Any? {
        return MainActivityKt.keepOriginalRoute(this.offRouteCoordinator, this.showHikingReroutePrompt, this.status)
    }

    companion object {
        @JvmStatic
        fun create(
            offRouteCoordinator: OffRouteCoordinator,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): OffTrailKeepRouteLambda {
            return OffTrailKeepRouteLambda(offRouteCoordinator, mutableState, mutableState2)
        }
    }
}
