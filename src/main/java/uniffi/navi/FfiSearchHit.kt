package uniffi.navi

/**
 * One search hit.
 */
data class FfiSearchHit (
    /** Primary feature name or formatted address. */
    var `name`: String, 
    /**
     * Display address of the hit.
     */
    var `address`: String, 
    /**
     * Human-readable feature type.
     */
    var `featureType`: String, 
    var `lat`: Double, 
    var `lon`: Double, 
    /** Distance to the hit in metres. */
    var `distanceM`: Double, 
    var `kind`: FfiSearchHitKind, 
    /**
     * Display label of the result source.
     */
    var `source`: String, 
    /** The distinct result sources this place was reported by. */
    var `mergedSources`: List<String>, 
    /**
     * Category key for the hit's primary type, if any.
     */
    var `categoryKey`: String?, 
    /** Feature id within the mwm, if any. */
    var `featureId`: UInt?, 
    /** Mwm name only (not a path). */
    var `mwmName`: String?)
{
    
    /**
     * Equality compares every field, including distanceM as an exact Double and mergedSources in
     * list order, so the same place at another distance or source order is unequal.
     */
    companion object
}
