package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * A one-argument callback that carries a Context and one state holder alongside the incoming
 * value.
 */
class `MainActivityKt$$ExternalSyntheticLambda122`(
    context: Context,
    mutableState: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: Context
    @JvmField
    val `f$1`: MutableState<*>

    init {
        this.`f$0` = context
        this.`f$1` = mutableState
    }

    override fun invoke(obj: Any?): Any? {
        // The argument must be a Boolean or null; any other type throws ClassCastException here.
        return MainActivityKt.setLocationDiagnosticLoggingEnabled(this.`f$0`, this.`f$1`, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda122` {
            return `MainActivityKt$$ExternalSyntheticLambda122`(context, mutableState)
        }
    }
}
