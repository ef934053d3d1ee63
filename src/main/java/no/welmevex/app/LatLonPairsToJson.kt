package no.welmevex.app

import org.json.JSONArray

/** (lat, lon) pairs as the JSON array of `[lat, lon]` arrays that the native route calls read. */
internal fun latLonPairsToJson(points: List<Pair<Double, Double>>): String {
    val out = JSONArray()
    for ((lat, lon) in points) out.put(JSONArray().put(lat).put(lon))
    return out.toString()
}
