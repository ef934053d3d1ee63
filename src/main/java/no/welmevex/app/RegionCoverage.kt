package no.welmevex.app

import java.util.Locale
import uniffi.navi.countryIsoAt

/**
 * Which Geofabrik region covers a point, and how a Geofabrik path reads to a user.
 *
 * The country comes from the native country polygons; its Geofabrik path is
 * `europe/<english name>` (the app's maps are European), with the few names Geofabrik spells
 * differently mapped by hand.
 */
object RegionCoverage {
    private val geofabrikNames = mapOf("GB" to "great-britain", "CZ" to "czech-republic", "NL" to "netherlands")

    /** Geofabrik path of the country at [lat]/[lon], or null when the point is in no known country. */
    fun suggestGeofabrikPath(lat: Double, lon: Double): String? {
        val iso = runCatching { countryIsoAt(lat, lon) }.getOrNull()?.trim()?.uppercase()
        if (iso.isNullOrEmpty()) return null
        val name = geofabrikNames[iso]
            ?: Locale("", iso).getDisplayCountry(Locale.ENGLISH).lowercase(Locale.ROOT).replace(' ', '-')
        return if (name.isBlank() || name.equals(iso, ignoreCase = true)) null else "europe/$name"
    }

    /** "europe/norway/nord-norge" → "Nord Norge"; blank for a blank path. */
    fun displayName(path: String): String =
        path.trim().trim('/').substringAfterLast('/').removeSuffix("-latest")
            .split('-', '_', ' ').filter { it.isNotEmpty() }
            .joinToString(" ") { w -> w.replaceFirstChar { it.titlecase(Locale.ROOT) } }
}
