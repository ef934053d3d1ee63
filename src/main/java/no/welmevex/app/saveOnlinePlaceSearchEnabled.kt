package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * The drive settings' online place search switch ([OnlinePlaceSearchSwitchLambda]): [state] is the
 * screen's state the search reads; the choice is saved.
 */
fun saveOnlinePlaceSearchEnabled(context: Context, state: MutableState<Any?>, enabled: Boolean): Any? {
    OnlinePlaceSearch.setEnabled(context, enabled)
    state.value = enabled
    return null
}
