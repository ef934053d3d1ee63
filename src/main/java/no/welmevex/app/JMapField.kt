package no.welmevex.app

/** One member of a style JSON object; duplicates and their order are kept as written. */
data class JMapField(val key: String, val value: JStyle)
