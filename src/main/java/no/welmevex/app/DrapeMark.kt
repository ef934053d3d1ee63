package no.welmevex.app

// POI-markør med posisjon, navn, ikon, farge og valgfritt symbol.
data class DrapeMark(val lat: Double, val lon: Double, val name: String, val icon: Int, val color: Int, val symbol: String? = null)
