package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * A no-argument callback bound to one state holder. Every call passes the same holder instance,
 * not a snapshot of its value.
 */
class `MainActivityKt$$ExternalSyntheticLambda10`(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    init {
        this.`f$0` = mutableState
    }

    override fun invoke(): Any? {
        return MainActivityKt.closeToolsPanel(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda10` {
            return `MainActivityKt$$ExternalSyntheticLambda10`(mutableState)
        }
    }
}
