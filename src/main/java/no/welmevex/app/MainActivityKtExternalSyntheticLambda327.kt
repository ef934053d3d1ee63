package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * All fields are val, so every invoke sees the MapMarkPending and states fixed at creation.
 */
class `MainActivityKt$$ExternalSyntheticLambda327`(
    @JvmField val `f$0`: MapMarkPending,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Both states have the same declared type, so only their position keeps them apart.
        return holdFakeGpsAtMarkedPlace(`f$0`, `f$1`, `f$2`)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda327` {
            return `MainActivityKt$$ExternalSyntheticLambda327`(mapMarkPending, mutableState, mutableState2)
        }
    }
}
