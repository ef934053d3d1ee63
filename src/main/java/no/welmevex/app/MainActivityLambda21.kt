/*
 * Captures two mutable states and forwards them, with the Composer and changed flags it receives,
 * to statePairContent.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class MainActivityLambda21(
    val state: MutableState<*>,
    val state1: MutableState<*>
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int): Unit = statePairContent(this.state, this.state1, composer, changed)

    companion object {
        // JvmStatic makes create callable from Java as a static method.
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): MainActivityLambda21 =
            MainActivityLambda21(state, state1)
    }
}
