/*
 * Captures an Android Context and one MutableState as a one-argument function; each call casts the
 * argument to Int?, so a non-Int value throws, and forwards Context, state and value to one target
 * method.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda350`(
    @JvmField val context: Context,
    @JvmField val `f$1`: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return `$r8$lambda$8icbk9RQvPZVdMU4ghgCySz90DQ`(context, `f$1`, obj as Int?)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda350` {
            return `MainActivityKt$$ExternalSyntheticLambda350`(context, mutableState)
        }
    }
}
