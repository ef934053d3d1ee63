package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MainActivityLambda255(
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableIntState
) : Function1<Boolean, Unit> {
    /**
     * Same shape as MainActivityLambda210 without its last state. The Boolean follows the
     * MutableIntState.
     */
    override fun invoke(value: Boolean): Unit = onToggleWithIndex(this.context, this.state, this.state1, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<*>, state1: MutableIntState): MainActivityLambda255 =
            MainActivityLambda255(context, state, state1)
    }
}
