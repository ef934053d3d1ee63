package uniffi.navi

/**
 * Platform-implemented listener that receives search result batches.
 */
interface FfiSearchListener {
    
    /**
     * Deliver one batch. May be called many times for one request.
     */
    fun `onBatch`(`batch`: FfiSearchBatch)
    
    /**
     * Empty; it lets extension functions be declared on FfiSearchListener.Companion.
     */
    companion object
}
