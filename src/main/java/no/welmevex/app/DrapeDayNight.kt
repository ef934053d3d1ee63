package no.welmevex.app

/** Dag/natt-modus for kartet. */
enum class DrapeDayNight { SYSTEM, AUTO_SUN }
