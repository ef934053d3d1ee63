package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** The drive settings' camping suggestions switch ([MainActivityKtLambda294]), saved. */
fun mainActivityLambda294(context: Context, state: MutableState<Any?>, enabled: Boolean): Any? {
    state.value = enabled
    MapHudPrefs.saveCampingPluginEnabled(context, enabled)
    return null
}
