package uniffi.navi

/**
 * One delivery to the platform's [FfiSearchListener].
 */
data class FfiSearchBatch (
    /** The search request this batch belongs to. */
    var `requestId`: ULong, 
    /** The hits delivered with this batch. */
    var `hits`: List<FfiSearchHit>, 
    var `isFinal`: Boolean, 
    /**
     * True when the request was cancelled.
     */
    var `cancelled`: Boolean)
{
    
    /**
     * Empty; it lets extension functions be declared on FfiSearchBatch.Companion.
     */
    companion object
}
