package no.welmevex.app

/** Skjøtet rutegeometri: kodet linje, turnsJson og lengden i meter. */
data class SplicedGeometry(val polyline: String, val turnsJson: String, val lengthM: Double)
