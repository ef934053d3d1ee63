package no.welmevex.app

// Linje på kartet: punkter som lat/lon-par, farge og bredde.
data class DrapeLine(val latlon: DoubleArray, val argb: Int, val widthPx: Float)
