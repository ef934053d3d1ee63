package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda188`(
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
        // MainActivityKt$$ExternalSyntheticLambda177 has the same fields, but here the argument is
        // cast to Double? instead. A Float or Int value throws ClassCastException, while null
        // passes.
        return MainActivityKt.`$r8$lambda$POXDwAGUC8_N2TJtOJDgBLb1QiQ`(this.context, this.`f$1`, this.`f$2`, obj as Double?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableIntState: MutableIntState
        ): `MainActivityKt$$ExternalSyntheticLambda188` {
            return `MainActivityKt$$ExternalSyntheticLambda188`(context, mutableState, mutableIntState)
        }
    }
}
