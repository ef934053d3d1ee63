/*
 * Decides, from the travel profile and an optional vehicle height, whether a vehicle-limit warning
 * should appear after route planning, in the plan status line or in the profile panel, and builds
 * that warning's text. shouldShowRestrictionBanner is the common gate that the warning,
 * status-line and route-text helpers all call first. parseCoverage turns planner diagnostics into
 * a Coverage, whose availability flag and leaf lists can be passed to routeWarningText. The object
 * holds no state, so calls can come in any order.
 */
package no.welmevex.app

import uniffi.navi.TravelProfile

/** Vehicle-limit warnings for route planning and the profile panel. */
object VehicleRestrictionUi {

    /**
     * known is false when the report has no vehicle_limits_ok line; dataAvailable is true only
     * when that flag is true and both leaf lists are empty.
     */
    data class Coverage(
        val known: Boolean,
        val dataAvailable: Boolean,
        val missingLeaves: List<String>,
        val partialLeaves: List<String>,
    )

    /** Profiles for which stored vehicle limits are applied. */
    fun appliesStoredLimits(profile: TravelProfile): Boolean =
        when (profile) {
            TravelProfile.TRUCK,
            TravelProfile.TRUCK_ELECTRIC,
            TravelProfile.MOBILE_HOME,
            TravelProfile.CAR,
            TravelProfile.CAR_ELECTRIC,
            -> true
            else -> false
        }

    fun motorcycleNoLimits(profile: TravelProfile): Boolean =
        profile == TravelProfile.MOTORCYCLE || profile == TravelProfile.MOTORCYCLE_ELECTRIC

    /** Trucks and mobile homes always get a leaf-coverage warning. */
    @Deprecated("Use warnDataUnavailable when leaf coverage is known")
    fun alwaysWarnOnMwm(profile: TravelProfile): Boolean =
        when (profile) {
            TravelProfile.TRUCK,
            TravelProfile.TRUCK_ELECTRIC,
            TravelProfile.MOBILE_HOME,
            -> true
            else -> false
        }

    /**
     * Motorcycles never warn, trucks and mobile homes always do, and cars warn only with a height.
     * For example, CAR with null height gives false and with 3.5 gives true; any other profile
     * gives false.
     */
    fun shouldShowRestrictionBanner(profile: TravelProfile, heightM: Double?): Boolean {
        if (motorcycleNoLimits(profile)) return false
        if (alwaysWarnOnMwm(profile)) return true
        return when (profile) {
            // Cars warn only when a height is set.
            TravelProfile.CAR,
            TravelProfile.CAR_ELECTRIC,
            -> heightM != null
            else -> false
        }
    }

    /** Route planned: warn unless vehicle limit data is available. */
    fun warnOnPlannedRoute(profile: TravelProfile, heightM: Double?, dataAvailable: Boolean = false): Boolean {
        // Available data suppresses the warning before any profile rule is checked.
        if (dataAvailable) return false
        return shouldShowRestrictionBanner(profile, heightM)
    }

    /** Profile panel hint: banner rules, plus motorcycle profiles whose limits are not applied. */
    fun showProfilePanelNote(profile: TravelProfile, heightM: Double?, dataAvailable: Boolean = false): Boolean =
        shouldShowRestrictionBanner(profile, heightM) ||
            (motorcycleNoLimits(profile) && MwmProductionPlanner.limitsNotApplied(profile))

    /** Append a vehicle-data warning to the plan status when coverage applies. */
    fun appendPlanWarning(
        statusLine: String,
        warning: String,
        profile: TravelProfile,
        heightM: Double?,
        dataAvailable: Boolean = false,
    ): String {
        if (!shouldShowRestrictionBanner(profile, heightM)) return statusLine
        // The warning is trimmed, and an empty or already present warning leaves the status
        // unchanged, so repeated calls do not duplicate it; a blank status with " X " yields "X".
        val w = warning.trim()
        if (w.isEmpty() || statusLine.contains(w)) return statusLine
        return if (statusLine.isBlank()) w else "$statusLine\n$w"
    }

    fun warnDataUnavailable(regionNames: List<String>, unavailableTemplate: String): String? {
        // Names are trimmed, blanks dropped and duplicates removed before underscores become
        // spaces, so [" a_b", "a_b", ""] becomes the list "a b".
        val names = regionNames.map(String::trim).filter(String::isNotEmpty).distinct()
        if (names.isEmpty()) return null
        val list = names.joinToString(", ") { it.replace('_', ' ') }
        // Both the positional and the plain placeholder receive the same comma-joined list.
        return unavailableTemplate.replace("%1\$s", list).replace("%s", list)
    }

    /** Parse vehicle limit leaf coverage from planner diagnostics. */
    fun parseCoverage(report: String): Coverage {
        // Only the first vehicle_limits_ok line counts, and its value is compared
        // case-insensitively with "true". Without that line the other keys are ignored, so
        // "vehicle_limits_ok=TRUE\nvehicle_limits_missing=x,y" gives known true, dataAvailable
        // false and missing [x, y].
        val ok = report.lineSequence()
            .firstOrNull { it.startsWith("vehicle_limits_ok=") }
            ?.substringAfter('=')
            ?.trim()
            ?.equals("true", ignoreCase = true)
            ?: return Coverage(false, false, emptyList(), emptyList())
        val missing = listAfter(report, "vehicle_limits_missing=")
        val partial = listAfter(report, "vehicle_limits_partial=")
        return Coverage(true, ok && missing.isEmpty() && partial.isEmpty(), missing, partial)
    }

    private fun listAfter(report: String, prefix: String): List<String> {
        // Only the first line with the prefix is read, and empty items from ",," or a trailing
        // comma are dropped.
        val line = report.lineSequence().firstOrNull { it.startsWith(prefix) } ?: return emptyList()
        return line.substringAfter('=')
            .split(',')
            .map(String::trim)
            .filter(String::isNotEmpty)
    }

    /** Route-planned warning: generic banner or region-specific wording from engine coverage. */
    fun routeWarningText(
        profile: TravelProfile,
        heightM: Double?,
        dataAvailable: Boolean,
        missingLeaves: List<String>,
        genericBanner: String,
        regionTemplate: String,
        partialLeaves: List<String> = emptyList(),
        partialTemplate: String = regionTemplate,
        appliedTemplate: String = genericBanner,
    ): String? {
        if (!shouldShowRestrictionBanner(profile, heightM)) return null
        if (dataAvailable) return appliedTemplate
        // Partial-leaf wording wins over missing-leaf wording, and the generic banner is used only
        // when both lists are empty after cleaning.
        warnDataUnavailable(partialLeaves, partialTemplate)?.let { return it }
        warnDataUnavailable(missingLeaves, regionTemplate)?.let { return it }
        return genericBanner
    }
}
