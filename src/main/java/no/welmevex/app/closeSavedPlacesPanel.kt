package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Close in the saved places panel: hides the panel.
 * Target of CloseSavedPlacesPanelLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun closeSavedPlacesPanel(showSavedPlaces: MutableState<*>) {
    (showSavedPlaces as MutableState<Boolean>).value = false
}
