package no.welmevex.app

/**
 * Whether the report contains `pack_hit=false` not preceded by a word character,
 * so arbitrary substrings elsewhere do not match.
 */
fun reportIndicatesIndexedPackMiss(report: String): Boolean =
    Regex("""(?<![\w])pack_hit=false""").containsMatchIn(report)

/** A short user-facing hint when the report indicates a pack miss, else null. */
fun indexedPackMissHint(report: String): String? {
    if (!reportIndicatesIndexedPackMiss(report)) return null
    return "Slow plan: map packs not ready yet (building from extract). Wait for download to finish, " +
        "or download the region in Tools."
}

fun withIndexedPackMissHint(statusLine: String, report: String): String {
    val hint = indexedPackMissHint(report) ?: return statusLine
    return if (statusLine.isBlank()) hint else "$statusLine\n$hint"
}
