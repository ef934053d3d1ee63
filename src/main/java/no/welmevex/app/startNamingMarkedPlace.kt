package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * "Save this place" in the long-press sheet: opens the sheet's name field, filled with the
 * mark's label, so the place can be saved under that name or another.
 * Target of OpenPlaceNameFieldLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun startNamingMarkedPlace(
    mark: MapMarkPending,
    placeName: MutableState<*>,
    namingPlace: MutableState<*>,
) {
    (placeName as MutableState<String>).value = mark.name
    (namingPlace as MutableState<Boolean>).value = true
}
