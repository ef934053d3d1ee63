package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda334`(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {

    /**
     * A non-null argument that is not a String throws ClassCastException here. Null passes through
     * to the target.
     */
    override fun invoke(obj: Any?): Any? {
        return updatePlaceNameOrCountryFromField(`f$0`, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda334` {
            return `MainActivityKt$$ExternalSyntheticLambda334`(mutableState)
        }
    }
}
