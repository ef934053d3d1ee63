package uniffi.navi

/**
 * Outcome kinds of a camping call: success, resource limits, trap, disabled, unavailable or error.
 */
enum class CampingCallKind {
    OK,FUEL_EXHAUSTED,TIMEOUT,MEMORY_EXCEEDED,TRAP,DISABLED,UNAVAILABLE,ERROR;

    companion object
}
