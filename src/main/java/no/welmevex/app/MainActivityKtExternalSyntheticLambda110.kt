package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda110`(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    init {
        this.`f$0` = mutableState
    }

    override fun invoke(obj: Any?): Any? {
        // Only a Boolean or null is accepted; any other argument throws ClassCastException before
        // the target function runs.
        return MainActivityKt.setLocationDiagnosticsOverlayVisible(this.`f$0`, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda110` {
            return `MainActivityKt$$ExternalSyntheticLambda110`(mutableState)
        }
    }
}
