package uniffi.navi

/**
 * Declaration order sets ordinal and compareTo, so reordering entries changes both.
 */
enum class FfiSearchHitKind {
    /** Map feature. */
    FEATURE,
    /** Coordinate result. */
    LAT_LON,
    /** Postcode result. */
    POSTCODE;
    
    companion object
}
