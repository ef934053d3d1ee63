package no.welmevex.app

/**
 * A status message as the status line shows it: a planner report gives its "FAIL:" reason, any
 * other message its first line (later lines carry diagnostic detail for the log), trimmed and cut
 * to [STATUS_MAX_CHARS].
 */
fun userFacingStatus(message: String): String {
    val lines = message.lines().map { it.trim() }.filter { it.isNotEmpty() }
    val line = lines.firstOrNull { it.startsWith("FAIL:") }?.removePrefix("FAIL:")?.trim() ?: lines.firstOrNull() ?: ""
    return if (line.length <= STATUS_MAX_CHARS) line else line.take(STATUS_MAX_CHARS - 1) + "\u2026"
}

const val STATUS_MAX_CHARS = 120
