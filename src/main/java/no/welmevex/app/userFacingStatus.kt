package no.welmevex.app

/**
 * A status message as the status line shows it: only its first line (later lines carry
 * diagnostic detail for the log), trimmed and cut to [STATUS_MAX_CHARS].
 */
fun userFacingStatus(message: String): String {
    val first = message.lineSequence().firstOrNull { it.isNotBlank() }?.trim() ?: ""
    return if (first.length <= STATUS_MAX_CHARS) first else first.take(STATUS_MAX_CHARS - 1) + "\u2026"
}

const val STATUS_MAX_CHARS = 120
