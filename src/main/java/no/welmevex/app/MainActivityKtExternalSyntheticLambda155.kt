package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda155`(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>,
    mutableIntState: MutableIntState
) : Function1<Any?, Any?> {
    @JvmField
    val context: Context
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>
    @JvmField
    val `f$3`: MutableIntState

    init {
        this.context = context
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
        this.`f$3` = mutableIntState
    }

    override fun invoke(obj: Any?): Any? {
        // Expects a Boolean or null. Any other type throws ClassCastException before the delegate
        // runs.
        return MainActivityKt.`$r8$lambda$PeVcuTd9EwWdDcP0nO4zqz_week`(this.context, this.`f$1`, this.`f$2`, this.`f$3`, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableIntState: MutableIntState
        ): `MainActivityKt$$ExternalSyntheticLambda155` {
            // Builds a new instance on every call. Nothing is cached or shared between instances.
            return `MainActivityKt$$ExternalSyntheticLambda155`(context, mutableState, mutableState2, mutableIntState)
        }
    }
}
