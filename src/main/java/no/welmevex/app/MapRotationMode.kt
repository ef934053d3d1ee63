package no.welmevex.app

/**
 * How the map is rotated: north kept up, the direction of travel kept up, or turned with the
 * compass heading. The drape follows north-up as follow mode 1 and the other two as mode 2.
 */
enum class MapRotationMode {
    NorthUp,
    TravelUp,
    Compass,
}
