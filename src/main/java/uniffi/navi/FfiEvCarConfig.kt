package uniffi.navi

/**
 * EV-only extras.
 */
data class FfiEvCarConfig (
    /**
     * Battery capacity in kWh.
     */
    var `batteryCapacityKwh`: kotlin.Double?, 
) {
    /**
     * The empty companion object lets callers declare extension functions on FfiEvCarConfig.
     */
    companion object
}
