package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda177`(
    context: Context,
    mutableState: MutableState<*>,
    mutableIntState: MutableIntState
) : Function1<Any?, Any?> {
    @JvmField
    val context: Context
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableIntState

    init {
        this.context = context
        this.`f$1` = mutableState
        this.`f$2` = mutableIntState
    }

    override fun invoke(obj: Any?): Any? {
        // The argument is cast to Boolean?, so null is allowed, but a non-Boolean value throws
        // ClassCastException. The MutableIntState is passed third, matching the constructor order.
        return MainActivityKt.`$r8$lambda$77rdTZh_8YMPpQosF3MwtpGhHuY`(this.context, this.`f$1`, this.`f$2`, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableIntState: MutableIntState
        ): `MainActivityKt$$ExternalSyntheticLambda177` {
            return `MainActivityKt$$ExternalSyntheticLambda177`(context, mutableState, mutableIntState)
        }
    }
}
