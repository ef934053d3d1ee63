package uniffi.navi

/**
 * FfiTrackStore implements this. Each method maps to exactly one native store call.
 */
interface FfiTrackStoreInterface {
    
    fun all(): List<FfiTrackStation>
    
    fun expire_VKZWuLQ(nowUnix: kotlin.ULong): List<kotlin.String>
    
    fun len_pVg5ArA(): kotlin.UInt
    
    fun rangeKm(): kotlin.Double
    
    fun timeoutS_s_VKNKU(): kotlin.ULong
    
    fun upsert_6Gl7pMQ(id: kotlin.String, lat: kotlin.Double, lon: kotlin.Double, symbolTable: kotlin.String, symbolCode: kotlin.String, symbolKey: kotlin.String, lastHeardUnix: kotlin.ULong, comment: kotlin.String): kotlin.String
    
    fun visible(centerLat: kotlin.Double, centerLon: kotlin.Double): List<FfiTrackStation>
    
    companion object
}
