package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * "Set as fake GPS" in the long-press sheet: the position is held at the marked place (the
 * poller injects it as the GPS fix while live fixes are ignored), the sheet closes and the status
 * line says where the position is held. Tools' "Clear debug GPS" lets live GPS through again.
 * Target of SetMarkAsFakeGpsLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun holdFakeGpsAtMarkedPlace(
    mark: MapMarkPending,
    mapMarkPending: MutableState<*>,
    status: MutableState<*>,
) {
    NaviMapTestHooks.holdDebugGps(mark.lat, mark.lon)
    (mapMarkPending as MutableState<MapMarkPending?>).value = null
    (status as MutableState<String>).value = "Fake GPS: ${mark.name}"
}
