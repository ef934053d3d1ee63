/*
 * Captures one MutableState and acts as a one-argument function; each call casts its argument to
 * String? and forwards the state and that value to one target method.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda348`(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return `$r8$lambda$iqg0hqqGly0lfj3V6KcqPhPrYbY`(`f$0`, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda348` {
            return `MainActivityKt$$ExternalSyntheticLambda348`(mutableState)
        }
    }
}
