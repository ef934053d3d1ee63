package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda346`(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {

    /**
     * A non-String argument throws ClassCastException before the target runs. A null argument is
     * passed through unchanged.
     */
    override fun invoke(obj: Any?): Any? {
        return updatePlanetPmtilesUrlFromField(`f$0`, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda346` {
            return `MainActivityKt$$ExternalSyntheticLambda346`(mutableState)
        }
    }
}
