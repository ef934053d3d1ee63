package uniffi.navi

/**
 * Cluster call outcomes: CampingCallKind's names minus TRAP, in another order, so the ordinals
 * differ.
 */
enum class ClusterCallKind {
    OK,DISABLED,UNAVAILABLE,ERROR,FUEL_EXHAUSTED,TIMEOUT,MEMORY_EXCEEDED;

    companion object
}
