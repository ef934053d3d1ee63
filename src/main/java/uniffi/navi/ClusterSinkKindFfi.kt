package uniffi.navi

/**
 * Lists exactly four sink kinds: LOG, USB_NDJSON, KUKSA and JSON_UDP.
 */
enum class ClusterSinkKindFfi {
    LOG,
    USB_NDJSON,
    KUKSA,
    JSON_UDP;
    companion object
}
