package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Wraps a single state. invoke takes no argument and returns whatever the target returns.
 */
class `MainActivityKt$$ExternalSyntheticLambda333`(
    @JvmField val `f$0`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return dropPendingMapMark(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda333` {
            return `MainActivityKt$$ExternalSyntheticLambda333`(mutableState)
        }
    }
}
