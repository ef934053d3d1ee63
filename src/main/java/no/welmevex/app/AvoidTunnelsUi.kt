package no.welmevex.app

import uniffi.navi.TravelProfile

/**
 * Foot and bike profiles avoid tunnels automatically, so the "Avoid tunnels"
 * toggle is only shown for the other profiles.
 *
 * For the auto-safe profiles, the flag is forced to true and the user's
 * personal preference is ignored — not persisted, not exposed.
 */
object AvoidTunnelsUi {
    /**
     * Only these three profiles count. Every other profile, including any added later, falls to
     * else and keeps the user toggle.
     */
    fun isAutoSafeProfile(profile: TravelProfile): Boolean = when (profile) {
        TravelProfile.HIKING,
        TravelProfile.BICYCLE,
        TravelProfile.BICYCLE_ELECTRIC,
        -> true
        else -> false
    }

    fun showsUserToggle(profile: TravelProfile): Boolean = !isAutoSafeProfile(profile)

    /** Effective avoid-tunnels flag for the given profile. */
    fun effectiveAvoidTunnels(profile: TravelProfile, userPreference: Boolean): Boolean =
        if (isAutoSafeProfile(profile)) true else userPreference

    /** Whether the user's avoid-tunnels preference should be persisted. */
    fun acceptsPersistedPreference(profile: TravelProfile): Boolean =
        !isAutoSafeProfile(profile)

    /** Rewrite the "Avoid tunnels: …" report lines for foot/bike so the
     * wording says unsafe tunnels are blocked automatically. */
    fun rewriteAvoidanceReport(profile: TravelProfile, report: String): String {
        // Other profiles get the report unchanged.
        if (!isAutoSafeProfile(profile)) return report
        // Only lines starting exactly with the prefix are replaced. CRLF endings come back as LF,
        // and a trailing newline is kept.
        return report.lineSequence()
            .map { line ->
                if (line.startsWith("Avoid tunnels:")) "Unsafe tunnels: blocked automatically"
                else line
            }
            .joinToString("\n")
    }
}
