/*
 * Mutable data record pairing a name with coordinates and two distance values; the empty companion
 * allows extensions on the type.
 */
package uniffi.navi

data class WaterPoiAlongRoute (
    var name: kotlin.String, 
    var lat: kotlin.Double, 
    var lon: kotlin.Double, 
    var sampleKm: kotlin.Double, 
    var distM: kotlin.Double
) {
    
    companion object
}
