/*
 * Captures a single MutableState and acts as a no-argument function that forwards it to one target
 * method, returning whatever that method returns.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda343`(
    @JvmField val `f$0`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return `$r8$lambda$BgFwb93PttDJWYOu6rQmWAZ30jw`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda343` {
            return `MainActivityKt$$ExternalSyntheticLambda343`(mutableState)
        }
    }
}
