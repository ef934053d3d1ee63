package no.welmevex.app

import java.util.Locale

/** Folded country names (English and device language) and codes to the lower-case code. */
private val countryIsoByName: Map<String, String> by lazy {
    buildMap {
        for (cc in Locale.getISOCountries()) {
            val iso = cc.lowercase(Locale.ROOT)
            for (lang in listOf(Locale.getDefault(), Locale.ENGLISH)) {
                put(foldPlaceName(Locale("", cc).getDisplayCountry(lang)).filter { it.isLetter() }, iso)
            }
            put(iso, iso)
        }
    }
}

/**
 * The lower-case ISO 3166 alpha-2 code of the country that [name] names: its English or
 * device-language name ("Norway", "Norge"), a Geofabrik-style slug ("norway"), or the two-letter
 * code itself. Null when it names none.
 */
internal fun countryIsoForName(name: String): String? =
    countryIsoByName[foldPlaceName(name).filter { it.isLetter() }]
