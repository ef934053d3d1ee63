/*
 * Turns a JSON array of turn objects into ferry and tunnel legs and writes them as report lines.
 * Both public leg functions share one scan. It merges consecutive flagged turns that carry the
 * same label into a leg and sums their dist_m. formatNamedFp then renders the legs as name@km
 * tokens joined by "|". appendReportTokens parses the same JSON twice, once for each flag.
 */
package no.welmevex.app

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ferry and tunnel leg summaries built from turn JSON.
 *
 * Contiguous flagged turn slivers are summed to a leg length and each leg gets one stable label,
 * so that leg fingerprints can be compared between routes.
 */
object MwmRouteLegStats {

    /**
     * lengthM is the summed dist_m of the leg's turns, in metres, and only legs with a positive
     * sum are kept.
     */
    data class NamedLeg(val name: String, val lengthM: Double)

    /** Sum adjacent `is_ferry` turn slivers; label from first non-blank of street, destination, ref. */
    fun ferryLegsFromTurns(turnsJson: String): List<NamedLeg> =
        namedLegsFromTurns(turnsJson, flagKey = "is_ferry", ferryStyleLabel = true)

    /**
     * Tunnel labels take street, then ref, and never look at destination.
     */
    fun tunnelLegsFromTurns(turnsJson: String): List<NamedLeg> =
        namedLegsFromTurns(turnsJson, flagKey = "is_tunnel", ferryStyleLabel = false)

    fun formatNamedFp(legs: List<NamedLeg>): String =
        legs.joinToString("|") { leg ->
            val escaped = leg.name.replace('|', '/').replace(';', ',')
            String.format(Locale.US, "%s@%.2f", escaped, leg.lengthM / 1000.0)
        }

    fun appendReportTokens(report: StringBuilder, turnsJson: String) {
        val ferry = ferryLegsFromTurns(turnsJson)
        val tunnel = tunnelLegsFromTurns(turnsJson)
        report.append("route_ferry_legs=").append(ferry.size).append('\n')
        report.append("route_ferry_fp=").append(formatNamedFp(ferry)).append('\n')
        report.append("route_uses_ferry=").append(ferry.isNotEmpty()).append('\n')
        report.append("route_tunnel_count=").append(tunnel.size).append('\n')
        report.append("route_tunnel_fp=").append(formatNamedFp(tunnel)).append('\n')
    }

    private fun namedLegsFromTurns(
        turnsJson: String,
        flagKey: String,
        ferryStyleLabel: Boolean,
    ): List<NamedLeg> {
        // Blank or unparsable input gives an empty list rather than an exception.
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrNull() ?: return emptyList()
        val out = ArrayList<NamedLeg>()
        var curName: String? = null
        var curLen = 0.0
        // A run that ends with zero total length is dropped here.
        fun flush() {
            val n = curName
            if (n != null && curLen > 0.0) out.add(NamedLeg(n, curLen))
            curName = null
            curLen = 0.0
        }
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped without ending the current leg.
            val o = arr.optJSONObject(i) ?: continue
            val hit = o.optBoolean(flagKey, false)
            if (!hit) {
                flush()
                continue
            }
            // Missing or negative distances count as 0.
            val len = o.optDouble("dist_m", 0.0).coerceAtLeast(0.0)
            val label = legLabel(o, ferryStyleLabel)
            when {
                curName == null -> {
                    curName = label
                    curLen = len
                }
                curName == label -> curLen += len
                else -> {
                    flush()
                    curName = label
                    curLen = len
                }
            }
        }
        // Emits a run still open at the end of the array.
        flush()
        return out
    }

    private fun legLabel(o: JSONObject, ferryStyle: Boolean): String {
        val street = o.optString("street", "").trim()
        val ref = o.optString("ref", "").trim()
        val dest = o.optString("destination", "").trim()
        if (ferryStyle) {
            if (street.isNotEmpty()) return street
            // The text before the first ";" is used, falling back to the whole destination when
            // that part is empty.
            if (dest.isNotEmpty()) return dest.split(';').first().trim().ifEmpty { dest }
            if (ref.isNotEmpty()) return ref
            return "unnamed"
        }
        if (street.isNotEmpty()) return street
        if (ref.isNotEmpty()) return ref
        return "unnamed"
    }
}
