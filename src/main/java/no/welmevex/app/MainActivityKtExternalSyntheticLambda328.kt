package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Holds one MapMarkPending and ten states. All ten share one declared type, so the compiler cannot
 * catch a swapped pair.
 */
class `MainActivityKt$$ExternalSyntheticLambda328`(
    @JvmField val `f$0`: MapMarkPending,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: MutableState<*>,
    @JvmField val `f$7`: MutableState<*>,
    @JvmField val `f$8`: MutableState<*>,
    @JvmField val `f$9`: MutableState<*>,
    @JvmField val `f$10`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Passes f$0 to f$10 strictly in index order. Adding or dropping a state means shifting
        // every later position to match the target's parameters.
        return setMarkedPlaceAsStart(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>,
            mutableState5: MutableState<*>,
            mutableState6: MutableState<*>,
            mutableState7: MutableState<*>,
            mutableState8: MutableState<*>,
            mutableState9: MutableState<*>,
            mutableState10: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda328` {
            // Takes its arguments in the same order as the constructor and the fields, one to one.
            return `MainActivityKt$$ExternalSyntheticLambda328`(mapMarkPending, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10)
        }
    }
}
