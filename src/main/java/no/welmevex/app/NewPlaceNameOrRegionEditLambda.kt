/*
 * Wraps one state holder as a one-argument function that passes each value it receives on to
 * updateNewPlaceNameOrRegionFromField.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class NewPlaceNameOrRegionEditLambda(
    @JvmField val newPlaceNameOrRegion: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // The cast accepts null; any non-String argument throws ClassCastException.
        return updateNewPlaceNameOrRegionFromField(newPlaceNameOrRegion, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): NewPlaceNameOrRegionEditLambda {
            return NewPlaceNameOrRegionEditLambda(mutableState)
        }
    }
}
