/*
 * Wraps a Context and two MutableState objects as a one-argument function. Its invoke passes the
 * captured fields first and the call argument last to a MainActivityKt function, and returns that
 * function's result.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda144`(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val context: Context
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>

    init {
        this.context = context
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
    }

    override fun invoke(obj: Any?): Any? {
        // The single argument must be a Double or null. Any other type, such as a boxed Int,
        // throws ClassCastException instead of being converted.
        return MainActivityKt.`$r8$lambda$VZKM3fhe5t8qMx1jl4svuT7NZBY`(this.context, this.`f$1`, this.`f$2`, obj as Double?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda144` {
            return `MainActivityKt$$ExternalSyntheticLambda144`(context, mutableState, mutableState2)
        }
    }
}
