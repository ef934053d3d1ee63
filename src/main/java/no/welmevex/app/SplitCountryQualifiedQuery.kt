package no.welmevex.app

/**
 * Splits "Oslo, Norway" into the place "Oslo" and the country "no". The country is the part after
 * the last comma, or the whole text when it has no comma, and counts only when it names a country
 * (in English or the device language) or, after a comma, is its two-letter code ("Ål" alone stays a
 * place); otherwise the whole text is the place and no country is set. A text that is only a
 * country gives an empty place part.
 */
fun splitCountryQualifiedQuery(query: String): CountryQualifiedQuery {
    val text = query.trim()
    val comma = text.lastIndexOf(',')
    val countryPart = text.substring(comma + 1).trim()
    val iso = countryIsoForName(countryPart)?.takeIf { comma >= 0 || countryPart.length > 2 }
        ?: return CountryQualifiedQuery(text, null)
    val place = if (comma < 0) "" else text.substring(0, comma).trim().trimEnd(',').trim()
    return CountryQualifiedQuery(place, iso)
}
