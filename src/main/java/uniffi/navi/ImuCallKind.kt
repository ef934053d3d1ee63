package uniffi.navi

/**
 * Classification of an IMU preprocessor call outcome.
 */
public enum class ImuCallKind {
    
    /**
     * Call completed successfully.
     */
    OK,
    /**
     * Fuel budget exhausted.
     */
    FUEL_EXHAUSTED,
    /**
     * Timeout exceeded.
     */
    TIMEOUT,
    /**
     * Memory quota exhausted.
     */
    MEMORY_EXCEEDED,
    /**
     * Code raised a trap.
     */
    TRAP,
    /**
     * Preprocessing is disabled.
     */
    DISABLED,
    /**
     * Preprocessor is unavailable.
     */
    UNAVAILABLE,
    /**
     * Unexpected error.
     */
    ERROR;
    /**
     * Only OK marks a completed call. Each other constant gives a reason the call produced no
     * normal result.
     */
    public companion object
}
