/*
 * Packs a Context and two MutableState objects into a two-argument function object. Each call
 * hands the captured values, in constructor order, plus both call arguments to a static function
 * on MainActivityKt and returns its result unchanged.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda14`(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function2<Any?, Any?, Any?> {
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

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The arguments are cast to Composer? and Int? in that order, so passing them the other
        // way round fails with ClassCastException. A null is forwarded as null.
        return MainActivityKt.`$r8$lambda$ajyWf22JI_laAWT23AhzJbMHBjE`(this.context, this.`f$1`, this.`f$2`, obj as Composer?, obj2 as Int?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda14` {
            return `MainActivityKt$$ExternalSyntheticLambda14`(context, mutableState, mutableState2)
        }
    }
}
