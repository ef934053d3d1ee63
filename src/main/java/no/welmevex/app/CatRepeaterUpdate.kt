package no.welmevex.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Run the CAT repeater update for [payload] off the main thread, store the
 * resulting message in [catUi], refresh the CAT panel and the status line.
 *
 * [busy] is always cleared when done; failures propagate to the caller.
 */
internal suspend fun updateCatRepeater(
    payload: String,
    catUi: MutableState<CatUiState>,
    context: Context,
    mapState: MutableState<MapRouteState>,
    status: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        // The FFI call runs on IO; if it throws, catUi, the panel and status keep their old
        // values.
        val message = withContext(Dispatchers.IO) {
            repeaterMessage(payload)
        }
        catUi.value = catUi.value.copy(lastMessage = message)
        refreshCatUi(context, catUi, mapState)
        status.value = "CAT repeater update: $message"
    } finally {
        // Runs on success and failure alike, so busy never stays set.
        busy.value = false
    }
}
