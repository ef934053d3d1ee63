package no.welmevex.app

/**
 * Private to this file, so no other file can refer to these targets.
 */
private enum class SearchTarget { From, To, Via }
