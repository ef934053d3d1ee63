package no.welmevex.app

import uniffi.navi.PlaceHit

/**
 * What one place search found and how: the hits to list, whether the offline index has entries,
 * whether the online search ran and gave hits or none, the index error to show instead of hits,
 * and the native search's timings (ms; first result -1 when none came) and whether it was ready.
 */
internal data class PlaceSearchOutcome(
    val hits: List<PlaceHit>,
    val dbReady: Boolean,
    val onlineSearchUsed: Boolean,
    val onlineSearchNoResults: Boolean,
    val indexError: String? = null,
    val searchReadyWaitMs: Long,
    val searchFirstResultMs: Long,
    val searchTotalMs: Long,
    val searchNotReady: Boolean,
)
