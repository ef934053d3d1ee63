package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Binds one state holder to a one-argument callback; each call passes that same holder and the
 * argument on to MainActivityKt.
 */
class `MainActivityKt$$ExternalSyntheticLambda1`(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    init {
        this.`f$0` = mutableState
    }

    override fun invoke(obj: Any?): Any? {
        // The cast lets null through, but any value that is not a String throws ClassCastException
        // before the target runs.
        return MainActivityKt.updateGeofabrikPathFromField(this.`f$0`, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda1` {
            return `MainActivityKt$$ExternalSyntheticLambda1`(mutableState)
        }
    }
}
