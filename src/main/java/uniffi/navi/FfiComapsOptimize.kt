/*
 * Offers three route optimization choices: time, distance, or preferring non-motorway roads.
 */
package uniffi.navi

enum class FfiComapsOptimize {
    TIME,

    DISTANCE,

    PREFER_NON_MOTORWAY;

    companion object
}
