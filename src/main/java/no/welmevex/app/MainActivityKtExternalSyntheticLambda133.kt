package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * A one-argument callback that carries a Context and two state holders.
 */
class `MainActivityKt$$ExternalSyntheticLambda133`(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: Context
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>

    init {
        this.`f$0` = context
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
    }

    override fun invoke(obj: Any?): Any? {
        // Only a Boolean or null is accepted. The two MutableState<*> fields share a type, so
        // their order is not checked by the compiler.
        return MainActivityKt.setWeeklyMapUpdateReminder(this.`f$0`, this.`f$1`, this.`f$2`, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda133` {
            return `MainActivityKt$$ExternalSyntheticLambda133`(context, mutableState, mutableState2)
        }
    }
}
