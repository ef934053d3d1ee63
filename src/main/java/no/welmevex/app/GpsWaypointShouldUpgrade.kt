package no.welmevex.app

import android.location.Location

/** A waypoint this close to the fix is still the one set from it. */
private const val SAME_SPOT_M = 30f

/**
 * Whether a waypoint set from a GPS fix takes the label resolved for that fix afterwards: only
 * while it still exists and stands at the fix (the user has not moved or replaced it during the
 * lookup), when the label is a place name (kind "map-resolved"; "map-mark" is only coordinates)
 * and when it differs from the name it has.
 */
fun gpsWaypointShouldUpgrade(
    currentLat: Double?,
    currentLon: Double?,
    currentName: String?,
    fixLat: Double,
    fixLon: Double,
    resolved: String,
    resolvedKind: String,
): Boolean {
    if (currentLat == null || currentLon == null) return false
    if (resolvedKind == "map-mark" || resolved.isBlank() || resolved == currentName) return false
    val distance = FloatArray(1)
    Location.distanceBetween(currentLat, currentLon, fixLat, fixLon, distance)
    return distance[0] <= SAME_SPOT_M
}
