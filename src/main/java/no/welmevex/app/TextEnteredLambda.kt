/*
 * A String callback that captures a Context and one state; each entered text goes to onTextEntered
 * after context and state, in that order.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class TextEnteredLambda(
    val context: Context,
    val state: MutableState<*>
) : Function1<String, Unit> {
    override fun invoke(text: String): Unit = onTextEntered(this.context, this.state, text)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<*>): TextEnteredLambda =
            TextEnteredLambda(context, state)
    }
}
