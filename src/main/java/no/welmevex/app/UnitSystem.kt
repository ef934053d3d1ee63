package no.welmevex.app

/**
 * Unit convention for rendered distances and speeds: metric, UK (miles and mph) or US
 * customary. The map settings offer all three (units_metric, units_uk, units_us).
 */
enum class UnitSystem {
    METRIC,
    UK,
    US,
}
