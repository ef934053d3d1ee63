package uniffi.navi

/**
 * A saved route — the metadata needed to park and resume a navigation.
 * `summaryJson` / `viaJson` are carried as opaque JSON strings.
 */
data class FfiSavedRoute(
    var `id`: String, 
    /**
     * Human labels for the trip's endpoints.
     */
    var `startName`: String, 
    var `endName`: String, 
    /** The routing profile the trip was searched with. */
    var `profile`: String, 
    /** When the trip was first saved. */
    var `createdAt`: String, 
    /**
     * Start coordinate of the trip.
     */
    var `startLat`: Double, 
    var `startLon`: Double, 
    /**
     * The goal coordinate.
     */
    var `endLat`: Double, 
    var `endLon`: Double, 
    /**
     * Where guidance was parked: the last position fix seen. Null when no fix
     * had arrived yet.
     */
    var `lastBreakLat`: Double?, 
    var `lastBreakLon`: Double?, 
    /** Saved summary of the route, as JSON. */
    var `summaryJson`: String, 
    /**
     * Intermediate stops, in order, as JSON.
     */
    var `viaJson`: String)
{
    
    /**
     * Equality and hashing cover every field, so the JSON strings compare as raw text: differing
     * whitespace or key order makes otherwise identical routes unequal. This empty companion only
     * gives extension functions a receiver.
     */
    companion object
}
