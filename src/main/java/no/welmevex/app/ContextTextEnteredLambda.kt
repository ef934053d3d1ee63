/*
 * Adapts a String callback: each text is passed last to onContextTextEntered, after the captured
 * context and the three state holders in their constructor order.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class ContextTextEnteredLambda(
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>
) : Function1<String, Unit> {
    override fun invoke(text: String): Unit = onContextTextEntered(this.context, this.state, this.state1, this.state2, text)

    companion object {
        // @JvmStatic lets Java callers use ContextTextEnteredLambda.create(...) without going
        // through the Companion instance.
        @JvmStatic
        fun create(context: Context, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>): ContextTextEnteredLambda =
            ContextTextEnteredLambda(context, state, state1, state2)
    }
}
