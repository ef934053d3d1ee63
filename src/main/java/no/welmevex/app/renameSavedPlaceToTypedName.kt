package no.welmevex.app

import android.util.Log
import androidx.compose.runtime.MutableState
import java.io.File
import uniffi.navi.FfiSavedPlace
import uniffi.navi.listSavedPlaces
import uniffi.navi.renameSavedPlace

/**
 * Rename in the saved places panel, once the place's name field shows: gives the place being
 * renamed the typed name (a blank name is ignored), reloads the list and closes the field; the
 * status line says when the place is no longer there or the rename failed.
 * Target of RenameSavedPlaceLambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun renameSavedPlaceToTypedName(
    dataDir: File,
    renaming: MutableState<*>,
    newName: MutableState<*>,
    savedPlaces: MutableState<*>,
    status: MutableState<*>,
) {
    val place = (renaming as MutableState<FfiSavedPlace?>).value ?: return
    val name = (newName as MutableState<String>).value.trim()
    val statusLine = status as MutableState<String>
    if (name.isEmpty()) return
    runCatching {
        renameSavedPlace(dataDir.absolutePath, place.id, name) to listSavedPlaces(dataDir.absolutePath)
    }.onSuccess { (renamed, places) ->
        (savedPlaces as MutableState<List<FfiSavedPlace>>).value = places
        renaming.value = null
        statusLine.value = if (renamed) "Renamed: $name" else "Place not found: ${place.name}"
    }.onFailure { e ->
        Log.w("SavedPlaces", "rename failed", e)
        statusLine.value = "Rename failed: ${e.message}"
    }
}
