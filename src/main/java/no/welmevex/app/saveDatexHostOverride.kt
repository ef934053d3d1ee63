package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * The drive settings' DATEX host ([DatexHostOverrideSaveLambda]): saves [id] as the host and puts
 * the host that is now in force (the default for a blank one) into [state].
 */
fun saveDatexHostOverride(context: Context, state: MutableState<Any?>, id: String): Any? {
    MapHudPrefs.saveDatexHost(context, id)
    state.value = MapHudPrefs.loadDatexHost(context)
    return null
}
