/*
 * Captures a single MutableState as a no-argument function that forwards it to one target method
 * and returns that method's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda35`(
    @JvmField val `f$0`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return `$r8$lambda$PzrhJukPd2dod4LVdBIhK6_Zcog`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda35` {
            return `MainActivityKt$$ExternalSyntheticLambda35`(mutableState)
        }
    }
}
