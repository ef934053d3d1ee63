/*
 * Wraps one state holder as a one-argument function that feeds updatePlaceNameOrCountryFromField.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class PlaceNameOrCountryEditLambda(
    @JvmField val placeNameOrCountry: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // A non-null argument that is not a String makes this cast throw ClassCastException.
        return updatePlaceNameOrCountryFromField(placeNameOrCountry, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): PlaceNameOrCountryEditLambda {
            return PlaceNameOrCountryEditLambda(mutableState)
        }
    }
}
