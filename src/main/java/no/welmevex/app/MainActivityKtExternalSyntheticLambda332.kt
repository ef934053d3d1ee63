package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Fields are val, so the MapMarkPending and both states stay fixed once created.
 */
class `MainActivityKt$$ExternalSyntheticLambda332`(
    @JvmField val `f$0`: MapMarkPending,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The two states share a type, so their order is checked only by position.
        return startNamingMarkedPlace(`f$0`, `f$1`, `f$2`)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda332` {
            return `MainActivityKt$$ExternalSyntheticLambda332`(mapMarkPending, mutableState, mutableState2)
        }
    }
}
