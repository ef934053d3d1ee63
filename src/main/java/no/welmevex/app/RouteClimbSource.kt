package no.welmevex.app

import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.FfiComapsRoute
import uniffi.navi.FfiComapsRouteCode

/**
 * Parses climb/descent into [RouteClimb] and resolves one value for consumers.
 *
 * Route results are published via [publishFromRoute] and taken once via [takeComaps];
 * [resolve] prefers the CoMaps value when enabled and present, otherwise the plan report ([fromReport]).
 */
object RouteClimbSource {
    /**
     * Volatile makes a value published on one thread visible to takeComaps on another.
     */
    @Volatile
    private var latestComaps: RouteClimb? = null

    @Synchronized
    fun publishComaps(climb: RouteClimb?) {
        latestComaps = climb
    }

    /** Publish from an FfiComapsRoute (ascent/descent + elevation_json). */
    fun publishFromRoute(route: FfiComapsRoute) {
        publishComaps(fromComaps(route.ascentM, route.descentM, route.elevationJson))
    }

    /** Publish only a successful CoMaps route (OK). Non-OK clears latest and returns null. */
    fun publishIfOk(route: FfiComapsRoute): RouteClimb? =
        if (route.code == FfiComapsRouteCode.OK) {
            publishFromRoute(route)
            // This is null when fromComaps found neither usable fields nor a usable profile.
            latestComaps
        } else {
            publishComaps(null)
            null
        }

    /**
     * A second call returns null until something is published again.
     */
    @Synchronized
    fun takeComaps(): RouteClimb? {
        val v = latestComaps
        latestComaps = null
        return v
    }

    /**
     * Prefer FfiComapsRoute ascent/descent when finite and non-negative; otherwise sum profile deltas.
     * Returns null when nothing usable exists.
     */
    fun fromComaps(
        ascentM: Double,
        descentM: Double,
        elevationJson: String,
    ): RouteClimb? {
        val profile = parseProfile(elevationJson)
        val fieldsOk =
            ascentM.isFinite() && descentM.isFinite() &&
            ascentM >= 0.0 && descentM >= 0.0
        // Valid fields win even when a profile exists. The profile is still attached.
        if (fieldsOk) {
            return RouteClimb(
                climbM = ascentM,
                descentM = descentM,
                source = RouteClimb.Source.COMAPS_MWM,
                profileM = profile,
            )
        }
        // Non-finite or negative fields fall back to the profile. For example, [100, 120, null,
        // 130, 110] gives climb 20 and descent 20.
        val summed = sumProfile(profile)
        if (summed != null) {
            return RouteClimb(
                climbM = summed.first,
                descentM = summed.second,
                source = RouteClimb.Source.COMAPS_MWM,
                profileM = profile,
            )
        }
        return null
    }

    fun fromReport(report: String): RouteClimb? {
        // Climb is required, and a missing descent becomes 0.
        val climb = report.reportDouble("eco_climb_m") ?: return null
        val descent = report.reportDouble("eco_descent_m") ?: 0.0
        return RouteClimb(climb, descent, RouteClimb.Source.PLAN_REPORT)
    }

    fun resolve(mwmEnabled: Boolean, comaps: RouteClimb?, report: String): RouteClimb? {
        // A null comaps falls back to the report even when mwm is enabled.
        return if (mwmEnabled && comaps != null) comaps else fromReport(report)
    }

    internal fun parseProfile(json: String): List<Double?> {
        if (json.isBlank()) return emptyList()
        return runCatching {
            val trimmed = json.trim()
            // Accepts {"points":[...]} or a bare array. An object without points yields an empty
            // list.
            val array = if (trimmed.startsWith("{")) {
                JSONObject(trimmed).optJSONArray("points")
            } else {
                JSONArray(trimmed)
            } ?: JSONArray()
            List(array.length()) { i ->
                val item = array.opt(i)
                when {
                    // Unusable items stay as null entries, so positions in the list are preserved.
                    item == null || item == JSONObject.NULL -> null
                    item is JSONObject ->
                        if (item.has("ele_m") && !item.isNull("ele_m")) item.optDouble("ele_m") else null
                    item is Number -> item.toDouble()
                    else -> null
                }
            }
        }.getOrDefault(emptyList())
    }

    /** Sums positive rises and negative drops over adjacent points that both carry elevation. */
    private fun sumProfile(profile: List<Double?>): Pair<Double, Double>? {
        var climb = 0.0
        var descent = 0.0
        var segments = 0
        for (i in 1 until profile.size) {
            val prev = profile[i - 1] ?: continue
            val next = profile[i] ?: continue
            segments += 1
            val delta = next - prev
            if (delta > 0.0) climb += delta else descent -= delta
        }
        // This is null when no adjacent pair has both elevations, which makes fromComaps return
        // null.
        if (segments == 0) return null
        return climb to descent
    }

    private fun String.reportDouble(key: String): Double? =
        Regex("""(?:^|[;\s])$key=([-+0-9.eE]+)""")
            .find(this)
            ?.groupValues
            ?.getOrNull(1)
            ?.toDoubleOrNull()
}
