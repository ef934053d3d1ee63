/*
 * Enumerates exactly three profiles, CAR, PEDESTRIAN and BICYCLE, with an empty companion.
 */
package uniffi.navi

enum class FfiComapsProfile {
    CAR,

    PEDESTRIAN,

    BICYCLE;

    companion object
}
