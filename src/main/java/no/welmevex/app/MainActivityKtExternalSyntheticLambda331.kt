package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Captures one MapMarkPending and ten states by reference. Later writes to those states are seen
 * on every invoke.
 */
class `MainActivityKt$$ExternalSyntheticLambda331`(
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
        // Passes the fields in index order. Any change to the target's parameter list must move
        // these arguments to match.
        return setMarkedPlaceAsVia(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`)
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
        ): `MainActivityKt$$ExternalSyntheticLambda331` {
            // Argument order here must equal field order, because invoke reads the fields by
            // index.
            return `MainActivityKt$$ExternalSyntheticLambda331`(mapMarkPending, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10)
        }
    }
}
