package uniffi.navi

/**
 * Vehicle weight/dimension limits for truck routing.
 */
public data class FfiVehicleLimits (
    /** Single axle weight limit in kilograms. */
    public var `axleWeightKg`: kotlin.Double?, 
    /** Bogie weight limit in kilograms. */
    public var `bogieWeightKg`: kotlin.Double?, 
    /** Maximum height in metres. */
    public var `heightM`: kotlin.Double?, 
    /** Maximum width in metres. */
    public var `widthM`: kotlin.Double?, 
    /** Maximum length in metres. */
    public var `lengthM`: kotlin.Double?, 
    /** Gross vehicle weight limit in kilograms. */
    public var `totalWeightKg`: kotlin.Double?, 
) {
    /**
     * Every limit is nullable, so callers must treat a missing limit separately from zero. Weights
     * are kilograms; dimensions are metres.
     */
    public companion object
}
