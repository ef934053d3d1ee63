/*
 * Rewrites internal indexing wording in progress and state strings into user-facing English and
 * Norwegian wording.
 */
package no.welmevex.app

/** User-facing strings for tile indexing / search readiness (no internal “place index” jargon). */
internal object IndexingUiCopy {

    /**
     * Replacements run in order, so specific patterns come before the general ones they contain:
     * "Place index ready" becomes "Region ready" before the bare "place index" rule could make it
     * "Preparing search ready". Blank input is returned unchanged.
     */
    fun sanitizeProgress(raw: String): String {
        if (raw.isBlank()) return raw
        return raw
            .replace(Regex("(?i)place\\s*index\\s*ready"), "Region ready")
            .replace(Regex("(?i)place\\s*index\\s*error"), "Search data error")
            .replace(Regex("(?i)place\\s*index"), "Preparing search")
            .replace(Regex("(?i)indexed\\s*maps\\s*\\(background\\)"), "Preparing maps (background)")
            .replace(Regex("(?i)indexed\\s*maps"), "Maps")
            .replace(Regex("(?i)\\bbuilding\\s+indexed\\s+maps\\b"), "Preparing maps")
            .replace(Regex("(?i)\\bindexing\\b"), "preparing")
            .replace(Regex("(?i)\\bindexed\\b"), "ready")
            .replace(Regex("(?i)\\bstedsindeks\\b"), "stedsdata")
            .replace(Regex("(?i)\\bindekserte?\\s+kart\\b"), "Kart")
            .replace(Regex("(?i)\\bindekserer\\b"), "forbereder")
            .replace(Regex("(?i)\\bindeksering\\b"), "forberedelse")
    }

    /**
     * Only the exact strings "Indexing" and "Indexed" are mapped; any other casing or state passes
     * through unchanged.
     */
    fun longTripStateLabel(state: String): String =
        when (state) {
            "Indexing" -> "Installing"
            "Indexed" -> "Ready"
            else -> state
        }
}
