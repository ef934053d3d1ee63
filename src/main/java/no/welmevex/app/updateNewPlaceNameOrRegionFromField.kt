package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The saved places panel's rename field: each edit becomes the new name that Rename applies.
 * Target of NewPlaceNameOrRegionEditLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun updateNewPlaceNameOrRegionFromField(newName: MutableState<*>, text: String?) {
    (newName as MutableState<String?>).value = text
}
