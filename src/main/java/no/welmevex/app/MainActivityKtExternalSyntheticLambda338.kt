package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda338`(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {

    /**
     * A null argument is passed on as null. Any non-String value fails the cast before the target
     * runs.
     */
    override fun invoke(obj: Any?): Any? {
        return updateNewPlaceNameOrRegionFromField(`f$0`, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda338` {
            return `MainActivityKt$$ExternalSyntheticLambda338`(mutableState)
        }
    }
}
