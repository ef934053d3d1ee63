package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Cancel in the long-press sheet's name step: closes the name field and brings the sheet's
 * buttons back, with the mark still pending.
 * Target of CancelPlaceNamingOrRegionDeletionLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun cancelPlaceNamingOrRegionDeletion(namingPlace: MutableState<*>) {
    (namingPlace as MutableState<Boolean>).value = false
}
