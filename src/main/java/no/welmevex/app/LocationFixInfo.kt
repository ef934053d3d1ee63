package no.welmevex.app

import android.location.Location
import android.os.Build
import android.os.SystemClock

/**
 * isMock needs API 31. Older devices use the deprecated flag.
 */
@Suppress("DEPRECATION")
internal fun locationIsMock(loc: Location): Boolean =
    if (Build.VERSION.SDK_INT >= 31) loc.isMock else loc.isFromMockProvider

/**
 * Maps a raw [Location.getProvider] plus state flags into the user-facing position source
 * label shown in the UI and the diagnostics overlay.
 */
internal fun displayedPositionSource(
    provider: String,
    estimated: Boolean,
    positionLost: Boolean,
): String {
    // Simulated providers report "sim" even when the position is lost or estimated.
    if (provider == "navi-route-sim" || provider == "navi-test-inject") return "sim"
    // For real providers, a lost or estimated position takes precedence over the provider name.
    if (positionLost) return "lost"
    if (estimated) return "dr"
    return when (provider) {
        "gps" -> "gps"
        "network" -> "network"
        "passive" -> "passive"
        "fused" -> "fused"
        else -> provider.ifBlank { "unknown" }
    }
}

internal fun fixAgeMs(loc: Location): Long {
    val t = loc.elapsedRealtimeNanos
    // A missing timestamp gives -1.
    if (t <= 0L) return -1L
    // A fix stamped slightly after now reads as 0 ms, not negative.
    return ((SystemClock.elapsedRealtimeNanos() - t) / 1_000_000L).coerceAtLeast(0L)
}
