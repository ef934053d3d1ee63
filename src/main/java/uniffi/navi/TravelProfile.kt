/*
 * Ten travel modes as enum constants, plus an empty companion object for extensions.
 */
package uniffi.navi

enum class TravelProfile {
    CAR,
    CAR_ELECTRIC,
    TRUCK,
    TRUCK_ELECTRIC,
    MOBILE_HOME,
    BICYCLE,
    BICYCLE_ELECTRIC,
    HIKING,
    MOTORCYCLE,
    MOTORCYCLE_ELECTRIC;
    companion object
}
