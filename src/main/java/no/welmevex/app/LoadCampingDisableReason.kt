/*
 * Initializes the camping and cat plugins, pushes their saved enabled flags to the native side,
 * and returns the camping session's disabled reason.
 */
package no.welmevex.app

import android.content.Context
import uniffi.navi.campingPluginSessionDisabledReason
import uniffi.navi.campingPluginSetEnabled
import uniffi.navi.catPluginSetEnabled

internal fun loadCampingDisableReason(context: Context): String {
    CampingBootstrap.ensureInitialized(context)
    CatBootstrap.ensureInitialized(context)
    val campingOn = MapHudPrefs.loadCampingPluginEnabled(context)
    campingPluginSetEnabled(campingOn)
    // This is read after the enabled flag is pushed, so the reason reflects the saved preference.
    val disableReason = campingPluginSessionDisabledReason()
    catPluginSetEnabled(MapHudPrefs.loadCatPluginEnabled(context))
    if (MapHudPrefs.loadCatPluginEnabled(context)) {
        applyCatNetworkFollow(context)
    }
    return disableReason
}
