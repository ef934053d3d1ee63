package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File
import uniffi.navi.TravelProfile

/**
 * The routing-graph cache the planner builds for [pbf] and the current travel profile, so a road
 * lookup reuses it: "graph-cache-foot" for hiking, else "graph-cache-<extract>-<truck|bicycle|car>"
 * (mobile homes share the truck graph), under [dataDir].
 */
fun graphCacheDirForPbf(dataDir: File, profileState: MutableState<TravelProfile>, pbf: File): File {
    val tag = when (profileState.value) {
        TravelProfile.HIKING -> return File(dataDir, "graph-cache-foot")
        TravelProfile.TRUCK, TravelProfile.TRUCK_ELECTRIC, TravelProfile.MOBILE_HOME -> "truck"
        TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> "bicycle"
        else -> "car"
    }
    return File(dataDir, "graph-cache-${pbf.nameWithoutExtension}-$tag")
}
