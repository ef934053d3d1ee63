/*
 * Bundles a Context, a list, three mutable states and an int state into a no-argument callback
 * that hands all six to onListAction when invoked.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MainActivityLambda24(
    val context: Context,
    val list: List<*>,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableIntState
) : Function0<Unit> {
    /**
     * Only references to the state holders are kept, so onListAction reads their values at call
     * time, not at creation.
     */
    override fun invoke(): Unit = onListAction(context, list, state, state1, state2, state3)

    companion object {
        @JvmStatic
        fun create(context: Context, list: List<*>, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableIntState): MainActivityLambda24 =
            MainActivityLambda24(context, list, state, state1, state2, state3)
    }
}
