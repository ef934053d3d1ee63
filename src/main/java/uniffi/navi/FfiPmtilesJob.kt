/*
 * Mutable record describing one job: an id, region key, URL, local path, byte progress, status
 * text, pause flag and optional bounds.
 */
package uniffi.navi

/**
 * totalBytes and the four bounds are nullable, so the size and area can be left unset.
 */
data class FfiPmtilesJob (
    var `id`: kotlin.String, 
    var `regionKey`: kotlin.String, 
    var `url`: kotlin.String, 
    var `localPath`: kotlin.String, 
    var `bytesReceived`: kotlin.ULong, 
    var `totalBytes`: kotlin.ULong?, 
    var `status`: kotlin.String, 
    var `paused`: kotlin.Boolean, 
    var `minLat`: kotlin.Double?, 
    var `minLon`: kotlin.Double?, 
    var `maxLat`: kotlin.Double?, 
    var `maxLon`: kotlin.Double?
) {
    companion object
}
