package uniffi.navi

/**
 * How the car planner treats toll roads. On the wire ALLOW is 1 and PENALIZE is 2, so the order
 * of the values is part of the contract with the native side.
 */
enum class FfiTollPolicy {
    ALLOW,

    PENALIZE;

    companion object
}
