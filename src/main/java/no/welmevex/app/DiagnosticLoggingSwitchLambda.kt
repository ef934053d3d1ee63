/*
 * Turns a switch's value into a call to MainActivityKt.setLocationDiagnosticLoggingEnabled, along
 * with the captured context and state holder.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class DiagnosticLoggingSwitchLambda(
    context: Context,
    mutableState: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val context: Context
    @JvmField
    val diagnosticLogging: MutableState<*>

    init {
        this.context = context
        this.diagnosticLogging = mutableState
    }

    override fun invoke(obj: Any?): Any? {
        // Because the argument is cast to Boolean?, a null is passed on as null, and a value that
        // is not a Boolean throws ClassCastException here.
        return MainActivityKt.setLocationDiagnosticLoggingEnabled(this.context, this.diagnosticLogging, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, mutableState: MutableState<*>): DiagnosticLoggingSwitchLambda {
            return DiagnosticLoggingSwitchLambda(context, mutableState)
        }
    }
}
