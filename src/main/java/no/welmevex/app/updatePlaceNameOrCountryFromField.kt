package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The long-press sheet's name field: each edit becomes the name the place is saved under.
 * Target of PlaceNameOrCountryEditLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun updatePlaceNameOrCountryFromField(placeName: MutableState<*>, text: String?) {
    (placeName as MutableState<String?>).value = text
}
