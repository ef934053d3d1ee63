package no.welmevex.app

import org.json.JSONObject

/** Large cost multiplier so routing avoids forbidden tunnels while the cost stays finite. */
internal const val NON_MOTOR_TUNNEL_HARD_AVOID_MULT = 1_000_000.0

/**
 * Any non-blank value other than "no" counts as a tunnel, such as "yes" or "building_passage".
 * Null or blank does not count.
 */
internal fun isTunnelTag(raw: String?): Boolean {
    val t = raw?.trim().orEmpty()
    return t.isNotEmpty() && !t.equals("no", ignoreCase = true)
}

internal fun isAccessYesOrDesignated(raw: String?): Boolean {
    val v = raw?.trim()?.lowercase().orEmpty()
    return when (v) {
        "yes", "designated", "permissive", "official", "true", "1" -> true
        else -> false
    }
}

internal fun isPositiveSidewalkTag(raw: String?): Boolean {
    val v = raw?.trim()?.lowercase().orEmpty()
    // "separate" means the sidewalk is mapped as its own way, so this way gets no credit for it.
    if (v.isEmpty() || v == "no" || v == "none" || v == "separate") return false
    return v == "yes" || v == "both" || v == "left" || v == "right" || v == "shared" || v == "shared_lane"
}

internal fun isPedestrianOrCyclePathHighway(highway: String?): Boolean {
    val h = highway?.trim()?.lowercase().orEmpty()
    return h == "footway" || h == "cycleway" || h == "path"
}

/**
 * Returns whether a segment is allowed for the given routing profile when it is tagged as a tunnel.
 * Ways that are not tagged as tunnels are always allowed ([nonMotorTunnelCostMultiplier] returns `1.0`).
 */
internal fun nonMotorTunnelAllowed(profile: NonMotorTunnelProfile, tags: NonMotorTunnelTags): Boolean {
    // Path highways and any sidewalk evidence allow both profiles before the per-profile foot or
    // bicycle check runs.
    if (!isTunnelTag(tags.tunnel)) return true
    if (isPedestrianOrCyclePathHighway(tags.highway)) return true
    if (tags.hasSidewalkType) return true
    if (isPositiveSidewalkTag(tags.sidewalk)) return true
    if (tags.footway?.equals("sidewalk", ignoreCase = true) == true) return true
    return when (profile) {
        NonMotorTunnelProfile.HIKING -> tags.hasYesFoot || isAccessYesOrDesignated(tags.foot)
        NonMotorTunnelProfile.BICYCLE -> tags.hasYesBicycle || isAccessYesOrDesignated(tags.bicycle)
    }
}

internal fun nonMotorTunnelCostMultiplier(profile: NonMotorTunnelProfile, tags: NonMotorTunnelTags): Double {
    if (!isTunnelTag(tags.tunnel)) return 1.0
    // For example, a forbidden tunnel costing 50 becomes 50,000,000.
    return if (nonMotorTunnelAllowed(profile, tags)) 1.0 else NON_MOTOR_TUNNEL_HARD_AVOID_MULT
}

internal fun isForbiddenTunnelTurn(turn: JSONObject): Boolean {
    // A tunnel turn without tunnel_ok is forbidden. A missing is_tunnel counts as not a tunnel.
    if (!turn.optBoolean("is_tunnel", false)) return false
    return !turn.optBoolean("tunnel_ok", false)
}
