package no.welmevex.app

import uniffi.navi.PlaceHit

/**
 * The hits in the country [countryIso] names (all of them when it is null). A hit's country comes
 * from its region id ("europe/norway" is Norway); a hit whose region names no country (online
 * hits, which the server already limited to that country) is kept.
 */
fun List<PlaceHit>.filterHitsByCountryIso(countryIso: String?): List<PlaceHit> {
    val wanted = countryIso?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return this
    return filter { hit ->
        val hitIso = hit.regionId.split('/', '_').firstNotNullOfOrNull { countryIsoForName(it.replace('-', ' ')) }
        hitIso == null || hitIso == wanted
    }
}
