package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** The drive settings' DATEX roadworks switch ([DatexRoadworksSwitchLambda]), saved for the planner. */
fun saveDatexRoadworksEnabled(context: Context, state: MutableState<Any?>, enabled: Boolean): Any? {
    state.value = enabled
    MapHudPrefs.saveDatexPluginEnabled(context, enabled)
    return null
}
