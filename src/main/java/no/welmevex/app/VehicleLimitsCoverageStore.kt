/*
 * Reports each leaf's vehicle-limits match rate from the active map release's catalog and lists
 * the leaves below a coverage threshold. catalogFile follows the pointer in mwm/active.json to
 * that release's catalog.json. leafCoverage re-reads and scans that file on every call, and
 * partialLeaves calls it once per id, using the threshold from VehicleLimitsCoverageConfig unless
 * one is passed.
 */
package no.welmevex.app

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * Slår opp per-leaf vehicle_limits_coverage fra den aktive katalogen i
 * mwm/releases/<v>/catalog.json.
 */
object VehicleLimitsCoverageStore {
    data class LeafCoverage(
        val matchRate: Double?,
        val mapRelease: String?,
    )

    fun leafCoverage(context: Context, leafId: String): LeafCoverage? {
        val file = catalogFile(context) ?: return null
        /**
         * Any read or parse failure, including a non-numeric match_rate, gives null instead of
         * throwing.
         */
        return runCatching {
            val root = JSONObject(file.readText())
            val leaves = root.optJSONArray("leaves") ?: return null
            for (i in 0 until leaves.length()) {
                val leaf = leaves.optJSONObject(i) ?: continue
                if (leaf.optString("id") != leafId) continue
                // A matching leaf without a coverage object gives LeafCoverage(null, null), not
                // null.
                val coverage = leaf.optJSONObject("vehicle_limits_coverage")
                    ?: return LeafCoverage(null, null)
                val rate = if (coverage.has("match_rate")) coverage.getDouble("match_rate") else null
                val release = coverage.optString("map_release").takeIf { it.isNotBlank() }
                return LeafCoverage(rate, release)
            }
            null
        }.getOrNull()
    }

    /**
     * Leaves med [leafCoverage]-match_rate < grense (eller uten dekning i det
     * hele tatt). Returnerer liste av leaf-IDs.
     */
    fun partialLeaves(
        context: Context,
        leafIds: Collection<String>,
        threshold: Double = VehicleLimitsCoverageConfig.threshold(context),
    ): List<String> = leafIds.filter { id ->
        if (id.isBlank()) return@filter false
        val coverage = leafCoverage(context, id)
        // A missing catalog, leaf or match_rate all count as partial.
        val rate = coverage?.matchRate ?: return@filter true
        // With threshold 0.9, a rate of 0.85 is partial, while a rate of exactly 0.9 is not.
        rate + 1e-9 < threshold
    }

    private fun catalogFile(context: Context): File? {
        val root = NaviAppData.resolve(context)
        val pointer = File(root, "mwm/active.json")
        if (!pointer.isFile) return null
        val activeVersion = runCatching {
            val json = JSONObject(pointer.readText())
            json.optString("version").takeIf { it.isNotBlank() }
        }.getOrNull() ?: return null

        val catalog = File(root, "mwm/releases/$activeVersion/catalog.json")
        return catalog.takeIf { it.isFile }
    }
}
