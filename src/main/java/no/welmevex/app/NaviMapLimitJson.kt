/*
 * Fetches the live speed-limit cone as JSON for a fix, heading and profile, and falls back to an
 * empty object.
 */
package no.welmevex.app

import uniffi.navi.TravelProfile
import uniffi.navi.liveSpeedLimitConeJson

internal suspend fun limitJson(
    pbfPath: String?,
    cachePath: String?,
    elevPath: String?,
    fixLat: Double,
    fixLon: Double,
    heading: Double?,
    prof: TravelProfile,
    currentLimit: Double?,
): String =
    runCatching {
        // A null path makes `!!` throw inside runCatching, so the result becomes "{}".
        liveSpeedLimitConeJson(
            pbfPath!!,
            cachePath!!,
            elevPath!!,
            fixLat,
            fixLon,
            heading,
            prof,
            currentLimit,
        )
    }.getOrElse { "{}" }
