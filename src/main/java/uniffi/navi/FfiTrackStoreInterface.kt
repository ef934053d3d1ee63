/*
 * Declares the operations FfiTrackStore implements, so callers can depend on this interface and
 * substitute another implementation for the native-backed class.
 */
package uniffi.navi

interface FfiTrackStoreInterface {
    
    fun all(): List<FfiTrackStation>
    
    fun expire(nowUnix: kotlin.ULong): List<kotlin.String>
    
    fun len(): kotlin.UInt
    
    fun rangeKm(): kotlin.Double
    
    fun timeoutS_s_VKNKU(): kotlin.ULong
    
    fun upsert(id: kotlin.String, lat: kotlin.Double, lon: kotlin.Double, symbolTable: kotlin.String, symbolCode: kotlin.String, symbolKey: kotlin.String, lastHeardUnix: kotlin.ULong, comment: kotlin.String): kotlin.String
    
    fun visible(centerLat: kotlin.Double, centerLon: kotlin.Double): List<FfiTrackStation>
    
    /**
     * The empty companion object lets extension functions be declared on the interface's
     * companion.
     */
    companion object
}
