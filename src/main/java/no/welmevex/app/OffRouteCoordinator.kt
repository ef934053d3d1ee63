package no.welmevex.app

import android.os.SystemClock

/**
 * Decides when being off the route turns into a reroute: a few off-route fixes in a row are
 * needed (one stray fix is noise), and after a reroute a cool-down keeps the next one back. When
 * the user keeps the original route (the hiking prompt's "no"), off-route fixes are ignored until
 * the position is back on the route.
 */
class OffRouteCoordinator(
    private val confirmFixes: Int = CONFIRM_FIXES,
    private val cooldownMs: Long = COOLDOWN_MS,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private var offRouteCount = 0
    private var suppressed = false
    private var lastRerouteMs: Long? = null

    /**
     * One fix's snapshot in; the action for the diagnostics log out: "on_route", "suppressed",
     * "pending", "cooldown" or "reroute" (the caller then starts the reroute).
     */
    fun onSnapshot(snap: RouteProgressSnapshot?): String {
        if (snap == null || !snap.offRoute) {
            offRouteCount = 0
            suppressed = false
            return ACTION_ON_ROUTE
        }
        if (suppressed) return "suppressed"
        offRouteCount++
        if (offRouteCount < confirmFixes) return "pending"
        val now = nowMs()
        val last = lastRerouteMs
        if (last != null && now - last < cooldownMs) return "cooldown"
        lastRerouteMs = now
        offRouteCount = 0
        return ACTION_REROUTE
    }

    /** Keeps the current route: off-route fixes start no reroute until one is on the route again. */
    fun suppressUntilOnRoute() {
        suppressed = true
        offRouteCount = 0
    }

    /** Forgets counts and the cool-down, for a newly applied or cleared route. */
    fun reset() {
        offRouteCount = 0
        suppressed = false
        lastRerouteMs = null
    }

    companion object {
        const val ACTION_ON_ROUTE = "on_route"
        const val ACTION_REROUTE = "reroute"
        const val CONFIRM_FIXES = 3
        const val COOLDOWN_MS = 20_000L
    }
}
