/*
 * Captures one mutable state and, when invoked with no arguments, passes it to onStateAction.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class MainActivityLambda25(
    val state: MutableState<*>
) : Function0<Unit> {
    override fun invoke(): Unit = onStateAction(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): MainActivityLambda25 =
            MainActivityLambda25(state)
    }
}
