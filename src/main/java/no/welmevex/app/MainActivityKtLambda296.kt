/*
 * Packages a context and five shared state holders as a (Boolean) -> Any? function that hands them
 * to mainActivityLambda296. The captured values are fixed once create or the constructor runs, and
 * invoke passes them along with the incoming flag.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [mainActivityLambda296]. */
class MainActivityKtLambda296(
    val context: Context,
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>,
    val fourthState: MutableState<Any?>,
    val fifthState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * The Boolean is appended after the captured values, which keep their declared order, and the
     * target's result is returned unchanged.
     */
    override fun invoke(value: Boolean): Any? = mainActivityLambda296(
        context,
        firstState,
        secondState,
        thirdState,
        fourthState,
        fifthState,
        value
    )

    companion object {
        // JvmStatic lets Java callers write MainActivityKtLambda296.create(...) directly instead
        // of going through Companion.
        @JvmStatic
        fun create(
            context: Context,
            firstState: MutableState<Any?>,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>,
            fourthState: MutableState<Any?>,
            fifthState: MutableState<Any?>
        ): MainActivityKtLambda296 = MainActivityKtLambda296(
            context,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState
        )
    }
}
