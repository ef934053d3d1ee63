package no.welmevex.app

import uniffi.navi.FfiComapsRoute

/**
 * Session-scoped, in-memory leg cache keyed by [TunnelLegCacheKey]. It has no size bound
 * and counts its hits and misses.
 */
class TunnelLegCache {
    /**
     * A plain HashMap, so callers must keep access on one thread. Entries stay until the cache
     * itself is dropped.
     */
    private val legs = HashMap<TunnelLegCacheKey, FfiComapsRoute>()
    var hits: Int = 0
        private set
    var misses: Int = 0
        private set

    val size: Int
        get() = legs.size

    /**
     * Returns a *copy* of the cached route with its fourth field reset to 0.0, or null on
     * a miss. A miss increments [misses], a hit [hits].
     */
    fun get(key: TunnelLegCacheKey): FfiComapsRoute? {
        val hit = legs[key]?.let { it.copy(it.component1(), it.component2(), it.component3(), 0.0) }
        if (hit == null) misses++ else hits++
        return hit
    }

    /**
     * Overwrites any entry under the same key and changes neither counter.
     */
    fun put(key: TunnelLegCacheKey, route: FfiComapsRoute) {
        legs[key] = route
    }
}
