package no.welmevex.app

import android.util.Log
import android.util.Xml
import java.io.File
import org.xmlpull.v1.XmlPullParser
import uniffi.navi.CorridorRouteResult
import uniffi.navi.TravelProfile

/**
 * How much of a planned route runs on the named routes the user asked to prefer: official trail
 * and cycle networks, and pilgrim paths. The routes come from the map leaves the plan crossed.
 * Here a leaf file (`<leaf>.mwm` under the MWM root) holds OSM XML: a route relation
 * (`type=route`) lists its ways; a `network` of nwn/rwn/ncn/rcn marks an official network and
 * `pilgrimage=yes` a pilgrim path. The share goes into priorityPathSharePct and the report.
 */
object NamedRouteSidecar {
    private const val TAG = "NaviPlan"
    /** A route point this close to a named route's node counts as on it. */
    private const val NEAR_M = 30.0
    private val OFFICIAL_NETWORKS = setOf("nwn", "rwn", "ncn", "rcn")

    fun annotate(
        mwmRoot: File,
        leaves: Collection<String>,
        profile: TravelProfile,
        preferOfficial: Boolean,
        preferPilgrim: Boolean,
        result: CorridorRouteResult,
    ): CorridorRouteResult {
        if (!result.report.contains("PASS")) return result
        val route = result.routePolyline.split(';').mapNotNull { chunk ->
            val p = chunk.split(',')
            val lon = p.getOrNull(0)?.toDoubleOrNull() ?: return@mapNotNull null
            val lat = p.getOrNull(1)?.toDoubleOrNull() ?: return@mapNotNull null
            lat to lon
        }
        val files = mwmRoot.walkTopDown().maxDepth(4).filter { it.isFile && it.nameWithoutExtension in leaves }
        val named = files.flatMap { readNamedRoutes(it, preferOfficial, preferPilgrim) }.toList()
        if (route.isEmpty() || named.isEmpty()) return markNotFollowed(result)
        val followed = linkedSetOf<String>()
        val onNamed = route.count { (lat, lon) ->
            val hit = named.firstOrNull { r -> r.second.any { (a, o) -> NaviMath.haversineM(lat, lon, a, o) <= NEAR_M } }
            hit?.let { followed.add(it.first) }
            hit != null
        }
        val sharePct = 100.0 * onNamed / route.size
        Log.i(TAG, "named routes profile=$profile share_pct=${sharePct.toInt()} followed=$followed")
        return result.copy(
            report = result.report.trimEnd() + "\nnamed_route_share_pct=${sharePct.toInt()}\n" +
                "named_routes=${followed.joinToString("|").ifEmpty { "none" }}\n",
            priorityPathSharePct = sharePct,
        )
    }

    /** The route as planned, marked as following no named route. */
    fun markNotFollowed(result: CorridorRouteResult): CorridorRouteResult =
        result.copy(
            report = result.report.trimEnd() + "\nnamed_routes=not_followed\n",
            priorityPathSharePct = 0.0,
        )

    /** (name, node points) of each wanted route relation in one OSM XML leaf; none if unreadable. */
    private fun readNamedRoutes(file: File, official: Boolean, pilgrim: Boolean): List<Pair<String, List<Pair<Double, Double>>>> =
        runCatching {
            val nodes = HashMap<String, Pair<Double, Double>>()
            val wayNodes = HashMap<String, MutableList<String>>()
            val out = ArrayList<Pair<String, List<Pair<Double, Double>>>>()
            var wayId: String? = null
            var members: MutableList<String>? = null
            var tags = HashMap<String, String>()
            val parser = Xml.newPullParser()
            file.reader().use { reader ->
                parser.setInput(reader)
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    val name = parser.name
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        when (name) {
                            "node" -> nodes[parser.getAttributeValue(null, "id")] =
                                parser.getAttributeValue(null, "lat").toDouble() to parser.getAttributeValue(null, "lon").toDouble()
                            "way" -> wayId = parser.getAttributeValue(null, "id").also { wayNodes[it] = ArrayList() }
                            "nd" -> wayId?.let { wayNodes[it]?.add(parser.getAttributeValue(null, "ref")) }
                            "relation" -> { members = ArrayList(); tags = HashMap() }
                            "member" -> if (parser.getAttributeValue(null, "type") == "way") {
                                members?.add(parser.getAttributeValue(null, "ref"))
                            }
                            "tag" -> if (members != null) tags[parser.getAttributeValue(null, "k")] = parser.getAttributeValue(null, "v")
                        }
                    } else if (parser.eventType == XmlPullParser.END_TAG) {
                        if (name == "way") wayId = null
                        if (name == "relation") {
                            val wanted = tags["type"] == "route" &&
                                ((official && tags["network"] in OFFICIAL_NETWORKS) || (pilgrim && tags["pilgrimage"] == "yes"))
                            if (wanted) {
                                val pts = members.orEmpty().flatMap { w -> wayNodes[w].orEmpty().mapNotNull { nodes[it] } }
                                out += (tags["name"] ?: "route") to pts
                            }
                            members = null
                        }
                    }
                }
            }
            out
        }.getOrElse {
            Log.w(TAG, "named routes: unreadable leaf ${file.name}: ${it.message}")
            emptyList()
        }
}
