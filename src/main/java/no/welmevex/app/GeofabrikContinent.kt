/*
 * Each constant bundles a fixed English label, a tag string and an Android string resource id.
 */
package no.welmevex.app

/** The seven Geofabrik continents shown as chips. */
enum class GeofabrikContinent(
    val label: String,
    val testTag: String,
    val labelRes: Int,
) {
    /**
     * Declaration order sets each ordinal and the order that values() returns.
     */
    Asia("Asia", "chip_continent_asia", R.string.geo_continent_asia),
    Africa("Africa", "chip_continent_africa", R.string.geo_continent_africa),
    NorthAmerica("North America", "chip_continent_north_america", R.string.geo_continent_north_america),
    SouthAmerica("South America", "chip_continent_south_america", R.string.geo_continent_south_america),
    Antarctica("Antarctica", "chip_continent_antarctica", R.string.geo_continent_antarctica),
    Europe("Europe", "chip_continent_europe", R.string.geo_continent_europe),
    /**
     * The tag drops the label's parentheses, like the other tags built from lowercased words
     * joined by underscores.
     */
    AustraliaOceania("Australia (Oceania)", "chip_continent_australia_oceania",
        R.string.geo_continent_australia_oceania),
}
