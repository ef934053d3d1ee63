/*
 * Describes one region: its id, display name, leaf ids and unsigned total byte size.
 */
package uniffi.navi

data class FfiMwmRegion (
    var `id`: kotlin.String, 
    var `displayName`: kotlin.String, 
    var `leafIds`: List<kotlin.String>, 
    var `totalBytes`: kotlin.ULong
) {
    companion object
}
