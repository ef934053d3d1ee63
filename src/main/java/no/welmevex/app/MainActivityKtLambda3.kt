/*
 * Packages a state holder, a context and two more state holders as a no-argument function that
 * calls mainActivityLambda3 with them.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a no-argument callback to [mainActivityLambda3]. */
class MainActivityKtLambda3(
    val state: MutableState<Any?>,
    val context: Context,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>
) : Function0<Any?> {
    /**
     * Argument order matches the constructor, so the state comes before the context here.
     */
    override fun invoke(): Any? = mainActivityLambda3(state, context, secondState, thirdState)

    companion object {
        @JvmStatic
        fun create(
            state: MutableState<Any?>,
            context: Context,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>
        ): MainActivityKtLambda3 = MainActivityKtLambda3(state, context, secondState, thirdState)
    }
}
