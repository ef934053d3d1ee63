package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Holds one state. The same instance is passed on every invoke, with no argument from the caller.
 */
class `MainActivityKt$$ExternalSyntheticLambda340`(
    @JvmField val `f$0`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return closeSavedPlacesPanel(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda340` {
            return `MainActivityKt$$ExternalSyntheticLambda340`(mutableState)
        }
    }
}
