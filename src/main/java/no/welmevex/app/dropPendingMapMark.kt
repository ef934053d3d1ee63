package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Cancel in the long-press sheet's button row: drops the pending mark, which closes the sheet
 * with nothing set.
 * Target of CancelLongPressSheetLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun dropPendingMapMark(mapMarkPending: MutableState<*>) {
    (mapMarkPending as MutableState<MapMarkPending?>).value = null
}
