package uniffi.navi

/**
 * All properties are mutable; pct, being a UByte, holds 0 to 255.
 */
public data class FfiCorridorSkeletonProgress (
    /** Stem key. */
    var `stem`: kotlin.String,
    /** Display label for the stem. */
    var `regionLabel`: kotlin.String,
    /** True while the task is running. */
    var `running`: kotlin.Boolean,
    /** Progress percentage. */
    var `pct`: kotlin.UByte,
    /** Status message. */
    var `message`: kotlin.String
) {
    public companion object
}
