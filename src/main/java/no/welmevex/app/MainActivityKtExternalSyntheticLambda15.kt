package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * A no-argument callback that holds an OffRouteCoordinator and two state holders, all passed to
 * MainActivityKt on each call.
 */
class `MainActivityKt$$ExternalSyntheticLambda15`(
    offRouteCoordinator: OffRouteCoordinator,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val `f$0`: OffRouteCoordinator
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>

    init {
        this.`f$0` = offRouteCoordinator
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
    }

    override fun invoke(): Any? {
        // The argument order must match the target's parameters. The two MutableState<*> fields
        // can be swapped without a compile error, which would silently misroute them.
        return MainActivityKt.keepOriginalRoute(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(
            offRouteCoordinator: OffRouteCoordinator,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda15` {
            return `MainActivityKt$$ExternalSyntheticLambda15`(offRouteCoordinator, mutableState, mutableState2)
        }
    }
}
