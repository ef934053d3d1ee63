package no.welmevex.app

import android.util.Log
import androidx.compose.runtime.MutableState
import java.io.File
import uniffi.navi.FfiSavedPlace
import uniffi.navi.listSavedPlaces
import uniffi.navi.saveNamedPlace

/**
 * Save in the long-press sheet's name step: saves the marked place under the typed name (the
 * mark's label when the field is blank) with the mark's kind in the data dir's saved places,
 * reloads the saved places list and opens it, so the new place shows at once; the map's mark
 * takes the saved name and the sheet closes. A failed save keeps the sheet open with the reason
 * in the status line.
 * Target of SaveMarkedPlaceLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun saveMarkedPlaceUnderTypedName(
    mark: MapMarkPending,
    dataDir: File,
    placeName: MutableState<*>,
    namingPlace: MutableState<*>,
    mapMarkPending: MutableState<*>,
    savedPlaces: MutableState<*>,
    status: MutableState<*>,
    mapState: MutableState<*>,
    showSavedPlaces: MutableState<*>,
) {
    val name = (placeName as MutableState<String>).value.trim().ifEmpty { mark.name }
    val statusLine = status as MutableState<String>
    runCatching {
        val saved = saveNamedPlace(dataDir.absolutePath, name, mark.lat, mark.lon, mark.kind)
        saved to listSavedPlaces(dataDir.absolutePath)
    }.onSuccess { (saved, places) ->
        (savedPlaces as MutableState<List<FfiSavedPlace>>).value = places
        val map = mapState as MutableState<MapRouteState>
        map.value = map.value.copy(markLabel = saved.name, layerEpoch = map.value.layerEpoch + 1)
        (namingPlace as MutableState<Boolean>).value = false
        (mapMarkPending as MutableState<MapMarkPending?>).value = null
        (showSavedPlaces as MutableState<Boolean>).value = true
        statusLine.value = "Saved: ${saved.name}"
    }.onFailure { e ->
        Log.w("SavedPlaces", "save failed", e)
        statusLine.value = "Save failed: ${e.message}"
    }
}
