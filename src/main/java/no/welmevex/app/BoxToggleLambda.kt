/*
 * Turns onBoxToggle into a callback that takes one Boolean. The context, the BoxScope, the seven
 * state holders and the file are fixed when the object is made, and each call hands them on with
 * the Boolean it receives.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * The state holders themselves are stored, not their values, so each call sees what they hold at
 * that moment.
 */
class BoxToggleLambda(
    val context: Context,
    val scope: BoxScope,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableIntState,
    val file: File,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>
) : Function1<Boolean, Unit> {
    /**
     * The Boolean goes after all ten captured values. file sits between state2 and state3, and
     * state2 is the only MutableIntState, matching onBoxToggle's parameter order.
     */
    override fun invoke(value: Boolean): Unit = onBoxToggle(this.context, this.scope, this.state, this.state1, this.state2, this.file, this.state3, this.state4, this.state5, this.state6, value)

    companion object {
        // This lets Java call BoxToggleLambda.create directly, without going through Companion.
        @JvmStatic
        fun create(context: Context, scope: BoxScope, state: MutableState<*>, state1: MutableState<*>, state2: MutableIntState, file: File, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>): BoxToggleLambda =
            BoxToggleLambda(context, scope, state, state1, state2, file, state3, state4, state5, state6)
    }
}
