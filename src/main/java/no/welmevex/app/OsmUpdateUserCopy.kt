/*
 * Turns the native map-update check and apply reports into user-facing status lines by matching
 * words in the trimmed report.
 */
package no.welmevex.app

/** Plain-language status lines for the native OSM update reports (check and apply). */
object OsmUpdateUserCopy {
    fun forCheckReport(report: String?): String {
        val r = report?.trim().orEmpty()
        return when {
            r.isEmpty() -> "Could not check for map updates."
            r.contains("up to date", ignoreCase = true) -> "Map data is up to date."
            r.contains("unsupported", ignoreCase = true) -> "This map isn't set up for updates. Download a region in Tools first."
            // This runs after the earlier cases, so a report that also says "up to date" wins.
            // "FAIL: timeout" shows "timeout", and a report without a colon is shown whole.
            r.startsWith("FAIL", ignoreCase = true) || r.contains("error", ignoreCase = true) ->
                "Could not check for map updates: ${r.substringAfter(':').trim().ifEmpty { r }}"
            else -> "Map update available: $r"
        }
    }

    fun forApplyReport(report: String): String {
        val r = report.trim()
        return if (r.isEmpty()) "Map update failed." else "Map update failed: ${r.substringAfter(':').trim().ifEmpty { r }}"
    }
}
