package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File
import uniffi.navi.TravelProfile

/** Routing-graph cache dir for one extract and the current profile: `graph-cache/<stem>-<profile>`. */
fun graphCacheDirForPbf(dataDir: File, profileState: MutableState<TravelProfile>, pbf: File): File =
    File(dataDir, "graph-cache/${pbf.name.removeSuffix(PackRegionAvailability.PBF_SUFFIX)}-${profileState.value.name.lowercase()}")
        .also { it.mkdirs() }
