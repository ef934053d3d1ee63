package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * A composable-shaped callback that holds an OffRouteCoordinator and two state holders, passed
 * before the Composer and Int.
 */
class `MainActivityKt$$ExternalSyntheticLambda17`(
    offRouteCoordinator: OffRouteCoordinator,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function2<Any?, Any?, Any?> {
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

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Both casts are nullable, so null passes through. A wrong type throws ClassCastException.
        // The two MutableState<*> fields are interchangeable by type, so their order matters.
        return MainActivityKt.composeKeepRouteButton(this.`f$0`, this.`f$1`, this.`f$2`, obj as Composer?, obj2 as Int?)
    }

    companion object {
        @JvmStatic
        fun create(
            offRouteCoordinator: OffRouteCoordinator,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda17` {
            return `MainActivityKt$$ExternalSyntheticLambda17`(offRouteCoordinator, mutableState, mutableState2)
        }
    }
}
