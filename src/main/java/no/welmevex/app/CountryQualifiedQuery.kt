package no.welmevex.app

/**
 * A search text split into the place part and the country it names, as in "Oslo, Norway": the
 * place is searched and the hits are kept to that country. [countryIso] is a lower-case ISO 3166
 * alpha-2 code, or null when the text names no country.
 */
data class CountryQualifiedQuery(
    val placeQuery: String,
    val countryIso: String?,
)
