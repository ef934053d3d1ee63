package uniffi.navi

/**
 * Carries one tick's call kind, message, elapsed milliseconds, and optional last-publish JSON and
 * sink error, either of which may be null.
 */
data class ClusterTickResult (
    var `kind`: ClusterCallKind, 
    var `message`: kotlin.String, 
    var `lastPublishJson`: kotlin.String?, 
    var `sinkError`: kotlin.String?, 
    var `elapsedMs`: kotlin.ULong
) {
    companion object
}
