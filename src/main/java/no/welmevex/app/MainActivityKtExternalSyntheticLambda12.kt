package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * A no-argument callback that carries a Context and two state holders, and passes all three on
 * each call.
 */
class `MainActivityKt$$ExternalSyntheticLambda12`(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val `f$0`: Context
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>

    init {
        this.`f$0` = context
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
    }

    override fun invoke(): Any? {
        // The fields go out in constructor order. Both holders are MutableState<*>, so swapping
        // them still compiles but hands each value to the wrong parameter.
        return MainActivityKt.savePlanetPmtilesUrlFromField(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda12` {
            return `MainActivityKt$$ExternalSyntheticLambda12`(context, mutableState, mutableState2)
        }
    }
}
