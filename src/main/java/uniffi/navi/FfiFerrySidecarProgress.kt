package uniffi.navi

/** Progress snapshot for background ferry sidecar builds. */
data class FfiFerrySidecarProgress (
    /** Stem filename. */
    var `stem`: kotlin.String, 
    /** Region label. */
    var `regionLabel`: kotlin.String, 
    /** True while sidecar build is still running. */
    var `running`: kotlin.Boolean, 
    /** Progress percentage. */
    var `pct`: kotlin.UByte, 
    /** Human-readable progress message. */
    var `message`: kotlin.String, 
) {
    /**
     * The empty companion allows extensions on the type. Because pct is a UByte, it can never
     * exceed 255.
     */
    companion object
}
