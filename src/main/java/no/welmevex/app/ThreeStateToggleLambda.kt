/*
 * A Boolean callback that holds a Context and three states and passes the new value on to
 * onThreeStateToggle.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class ThreeStateToggleLambda(
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>
) : Function1<Boolean, Unit> {
    /**
     * The three states share one type, so a swapped order would still compile; keep state, state1
     * and state2 in the order listed.
     */
    override fun invoke(value: Boolean): Unit = onThreeStateToggle(this.context, this.state, this.state1, this.state2, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>): ThreeStateToggleLambda =
            ThreeStateToggleLambda(context, state, state1, state2)
    }
}
