package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda199`(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>,
    mutableState3: MutableState<*>,
    mutableIntState: MutableIntState,
    mutableState4: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val context: Context
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>
    @JvmField
    val `f$3`: MutableState<*>
    @JvmField
    val `f$4`: MutableIntState
    /**
     * f$5 takes the constructor's mutableState4, which is listed after the MutableIntState. The
     * field numbers therefore do not follow the MutableState parameter numbers.
     */
    @JvmField
    val `f$5`: MutableState<*>

    init {
        this.context = context
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
        this.`f$3` = mutableState3
        this.`f$4` = mutableIntState
        this.`f$5` = mutableState4
    }

    override fun invoke(obj: Any?): Any? {
        // Casts the argument to Boolean?. A non-Boolean value throws ClassCastException before any
        // state is passed on.
        return MainActivityKt.`$r8$lambda$M9ekFYwjc_TkQFT8h2vC8b7HjjY`(this.context, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableIntState: MutableIntState,
            mutableState4: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda199` {
            return `MainActivityKt$$ExternalSyntheticLambda199`(context, mutableState, mutableState2, mutableState3,
                mutableIntState, mutableState4)
        }
    }
}
