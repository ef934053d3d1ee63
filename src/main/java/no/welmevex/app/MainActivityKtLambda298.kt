/*
 * Packages a context, five Any? state holders and one Int state holder as a no-argument function
 * that calls mainActivityLambda298 with them. The holders are kept by reference, so whatever the
 * target writes into them is visible to everyone else holding the same states.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Forwards a no-argument callback to [mainActivityLambda298]. */
class MainActivityKtLambda298(
    val context: Context,
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>,
    val intState: MutableIntState,
    val fifthState: MutableState<Any?>,
    val sixthState: MutableState<Any?>
) : Function0<Any?> {
    /**
     * Arguments go in declared order, with intState fourth. Moving it would break the call,
     * because the target's parameter types differ at that position.
     */
    override fun invoke(): Any? = mainActivityLambda298(
        context,
        firstState,
        secondState,
        thirdState,
        intState,
        fifthState,
        sixthState
    )

    companion object {
        // Static factory for Java callers; it only forwards to the constructor.
        @JvmStatic
        fun create(
            context: Context,
            firstState: MutableState<Any?>,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>,
            intState: MutableIntState,
            fifthState: MutableState<Any?>,
            sixthState: MutableState<Any?>
        ): MainActivityKtLambda298 = MainActivityKtLambda298(
            context,
            firstState,
            secondState,
            thirdState,
            intState,
            fifthState,
            sixthState
        )
    }
}
