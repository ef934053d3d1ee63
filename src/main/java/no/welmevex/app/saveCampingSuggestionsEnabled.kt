package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** The drive settings' camping suggestions switch ([CampingSuggestionsSwitchLambda]), saved. */
fun saveCampingSuggestionsEnabled(context: Context, state: MutableState<Any?>, enabled: Boolean): Any? {
    state.value = enabled
    MapHudPrefs.saveCampingPluginEnabled(context, enabled)
    return null
}
