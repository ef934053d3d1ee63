/*
 * Holds a Context and one state so that a Boolean callback can call onSingleStateToggle with them
 * and the new value, in that order.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class SingleStateToggleLambda(
    val context: Context,
    val state: MutableState<*>
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean): Unit = onSingleStateToggle(this.context, this.state, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<*>): SingleStateToggleLambda =
            SingleStateToggleLambda(context, state)
    }
}
