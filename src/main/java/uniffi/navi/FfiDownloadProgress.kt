/*
 * Holds a download progress report whose total and percent may be null.
 */
package uniffi.navi

public data class FfiDownloadProgress (
    var `unitsDone`: kotlin.ULong,
    var `unitsTotal`: kotlin.ULong?,
    var `percent`: kotlin.UInt?,
    var `label`: kotlin.String
) {
    public companion object
}
