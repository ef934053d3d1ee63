/*
 * Wraps one state holder as a no-argument callback; each invoke passes the captured holder itself,
 * not its current value, to MainActivityKt.closeToolsPanel.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class CloseToolsPanelLambda(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField
    val showTools: MutableState<*>

    init {
        this.showTools = mutableState
    }

    override fun invoke(): Any? {
        return MainActivityKt.closeToolsPanel(this.showTools)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): CloseToolsPanelLambda {
            return CloseToolsPanelLambda(mutableState)
        }
    }
}
