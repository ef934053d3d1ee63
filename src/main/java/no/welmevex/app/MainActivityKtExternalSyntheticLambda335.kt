package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Captures a MapMarkPending, a File and seven states. The File sits at f$1, between the
 * MapMarkPending and the states, and invoke keeps that order.
 */
class `MainActivityKt$$ExternalSyntheticLambda335`(
    @JvmField val `f$0`: MapMarkPending,
    @JvmField val `f$1`: File,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: MutableState<*>,
    @JvmField val `f$7`: MutableState<*>,
    @JvmField val `f$8`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The File is the one captured at creation. A different path needs a new instance of this
        // class.
        return saveMarkedPlaceUnderTypedName(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            file: File,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>,
            mutableState5: MutableState<*>,
            mutableState6: MutableState<*>,
            mutableState7: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda335` {
            return `MainActivityKt$$ExternalSyntheticLambda335`(mapMarkPending, file, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7)
        }
    }
}
