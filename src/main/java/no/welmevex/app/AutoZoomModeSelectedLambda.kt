/*
 * Keeps a context and an untyped state and, when called with a string, returns whatever
 * onAutoZoomModeSelected gives for them and that string.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class AutoZoomModeSelectedLambda(
    private val context: Context,
    private val autoZoomModeState: MutableState<*>,
) : Function1<String, Any> {
    override fun invoke(it: String): Any {
        // The state stays untyped here, so any cast back to its real type happens in
        // onAutoZoomModeSelected.
        return onAutoZoomModeSelected(context, autoZoomModeState, it)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            autoZoomModeState: MutableState<*>,
        ): AutoZoomModeSelectedLambda = AutoZoomModeSelectedLambda(context, autoZoomModeState)
    }
}
