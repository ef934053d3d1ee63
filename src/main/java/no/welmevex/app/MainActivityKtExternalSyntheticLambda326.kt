package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Captures a Context, two states and a MutableIntState once. The object keeps the Context
 * reachable for as long as the object itself lives.
 */
class `MainActivityKt$$ExternalSyntheticLambda326`(
    @JvmField val `f$0`: Context,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableIntState
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Arguments are passed in field order. Swapping f$1 and f$2 still compiles but hands each
        // state to the wrong parameter.
        return launchStagedOfflineMapsRestore(`f$0`, `f$1`, `f$2`, `f$3`)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableIntState: MutableIntState
        ): `MainActivityKt$$ExternalSyntheticLambda326` {
            return `MainActivityKt$$ExternalSyntheticLambda326`(context, mutableState, mutableState2, mutableIntState)
        }
    }
}
