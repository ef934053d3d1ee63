package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class StateTextEnteredLambda(
    val state: MutableState<*>,
    val context: Context
) : Function1<String, Unit> {
    /**
     * Unlike TextEnteredLambda, state comes before context, both in the fields and in the
     * call.
     */
    override fun invoke(text: String): Unit = onStateTextEntered(this.state, this.context, text)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, context: Context): StateTextEnteredLambda =
            StateTextEnteredLambda(state, context)
    }
}
