package no.welmevex.app

import android.content.Context
import android.util.Log
import uniffi.navi.catPluginTickGuest

/**
 * Applies network follow now, as the CAT plugin is switched on: one plugin tick tunes a
 * connected radio to the repeater it follows (the nearest of the followed network, else the
 * nearest one) when that changed since the last tick.
 */
@Suppress("UNUSED_PARAMETER")
internal fun applyCatNetworkFollow(context: Context) {
    val out = catPluginTickGuest()
    Log.i("NaviCat", "network_follow_apply $out")
}
