package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * The drive settings' online place search URL ([OnlinePlaceSearchUrlSaveLambda]): saves [id] and puts
 * the URL as saved (normalised) into [state], the screen's state the search reads.
 */
fun saveOnlinePlaceSearchUrl(context: Context, state: MutableState<Any?>, id: String): Any? {
    OnlinePlaceSearch.setBaseUrl(context, id)
    state.value = OnlinePlaceSearch.baseUrl(context)
    return null
}
