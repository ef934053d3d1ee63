package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Holds one state. Every invoke reads that same instance and takes no argument of its own.
 */
class `MainActivityKt$$ExternalSyntheticLambda337`(
    @JvmField val `f$0`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return cancelPlaceNamingOrRegionDeletion(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda337` {
            return `MainActivityKt$$ExternalSyntheticLambda337`(mutableState)
        }
    }
}
