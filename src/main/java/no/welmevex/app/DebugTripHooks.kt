package no.welmevex.app

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.util.Log
import java.io.File
import org.json.JSONObject
import uniffi.navi.TravelProfile

/**
 * Debug-build launch hooks: whether this is a debuggable build, and trips injected at launch for
 * the map screen to plan. A trip is JSON, either in the `navi_trip` extra, in a
 * file named by the `navi_trip_file` extra (absolute, or relative to the app's files directory),
 * or in `pending_trip.json` in the files directory when the intent carries none:
 *
 * ```
 * {"from": {"name": "Oslo S", "lat": 59.911, "lon": 10.753},
 *  "to": {"name": "Lillehammer", "lat": 61.115, "lon": 10.466},
 *  "vias": [{"name": "Hamar", "lat": 60.795, "lon": 11.068}],
 *  "profile": "CAR", "force_local_pbf": false, "avoid_ferries": true,
 *  "bike_capability": "road", "enable_long_trip": false, "auto_plan": true}
 * ```
 *
 * Only from and to are required. Each is consumed once: the extras are removed from the intent
 * (so a recreated activity does not plan again) and the pending file is deleted. In a build that
 * is not debuggable nothing is read or removed.
 */
object DebugTripHooks {
    private const val TAG = "NaviTrip"
    const val EXTRA_TRIP = "navi_trip"
    const val EXTRA_TRIP_FILE = "navi_trip_file"
    const val PENDING_TRIP_FILE = "pending_trip.json"

    /**
     * A trip to plan at launch. Null [profile], [avoidFerries] and [bikeCapability] leave the
     * screen's current choice; [forceLocalPbf] plans on the local PBF graph instead of the packs.
     */
    data class Trip(
        val fromName: String,
        val fromLat: Double,
        val fromLon: Double,
        val toName: String,
        val toLat: Double,
        val toLon: Double,
        val vias: List<Waypoint>,
        val profile: TravelProfile?,
        val forceLocalPbf: Boolean,
        val avoidFerries: Boolean?,
        val bikeCapability: String?,
        val enableLongTrip: Boolean,
        val autoPlan: Boolean,
    )

    /** True when the application is debuggable, read from its own flags. */
    fun debugBuild(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** The trip in [intent]'s extras, removing them; null when there is none or it can't be read. */
    fun consumeTripExtras(context: Context, intent: Intent, filesPath: String): Trip? {
        if (!debugBuild(context)) return null
        if (!intent.hasExtra(EXTRA_TRIP) && !intent.hasExtra(EXTRA_TRIP_FILE)) return null
        val inline = intent.getStringExtra(EXTRA_TRIP)?.takeIf { it.isNotBlank() }
        val path = intent.getStringExtra(EXTRA_TRIP_FILE)?.trim()?.takeIf { it.isNotEmpty() }
        intent.removeExtra(EXTRA_TRIP)
        intent.removeExtra(EXTRA_TRIP_FILE)
        val text =
            inline ?: path?.let { p ->
                val file = File(p).let { if (it.isAbsolute) it else File(filesPath, p) }
                runCatching { file.readText() }
                    .onFailure { Log.w(TAG, "trip file $file not read: ${it.message}") }
                    .getOrNull()
            }
        return text?.let { parseTrip(it) }
    }

    /** The trip in the pending trip file, deleting the file; null when there is none. */
    fun consumePendingTripFile(context: Context, filesPath: String): Trip? {
        if (!debugBuild(context)) return null
        val file = File(filesPath, PENDING_TRIP_FILE)
        if (!file.isFile) return null
        val text = runCatching { file.readText() }.getOrNull()
        // Deleted even when unreadable, so a bad file is not retried on every launch.
        file.delete()
        return text?.let { parseTrip(it) }
    }

    private fun parseTrip(json: String): Trip? =
        runCatching {
            val o = JSONObject(json)
            val from = o.getJSONObject("from")
            val to = o.getJSONObject("to")
            val vias = o.optJSONArray("vias")
            Trip(
                fromName = from.optString("name"),
                fromLat = from.getDouble("lat"),
                fromLon = from.getDouble("lon"),
                toName = to.optString("name"),
                toLat = to.getDouble("lat"),
                toLon = to.getDouble("lon"),
                vias =
                    (0 until (vias?.length() ?: 0)).map { i ->
                        val v = vias!!.getJSONObject(i)
                        Waypoint(v.optString("name"), v.getDouble("lat"), v.getDouble("lon"))
                    },
                // An unknown profile name leaves the profile unchanged rather than dropping the trip.
                profile =
                    optText(o, "profile")?.let { name ->
                        runCatching { TravelProfile.valueOf(name.uppercase()) }.getOrNull()
                    },
                forceLocalPbf = o.optBoolean("force_local_pbf", false),
                avoidFerries = if (o.isNull("avoid_ferries")) null else o.getBoolean("avoid_ferries"),
                bikeCapability = optText(o, "bike_capability"),
                enableLongTrip = o.optBoolean("enable_long_trip", false),
                autoPlan = o.optBoolean("auto_plan", true),
            )
        }.onFailure { Log.w(TAG, "trip not read: ${it.message}") }.getOrNull()

    /** A string field, or null when it is missing, JSON null or blank. */
    private fun optText(o: JSONObject, key: String): String? =
        if (o.isNull(key)) null else o.optString(key).trim().takeIf { it.isNotEmpty() }
}
