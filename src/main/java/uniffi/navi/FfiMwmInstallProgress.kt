/*
 * Carries one progress snapshot: separate running, finished and ok flags, an optional error text,
 * and unsigned counts of leaves and sidecars.
 */
package uniffi.navi

data class FfiMwmInstallProgress (
    var `running`: kotlin.Boolean, 
    var `finished`: kotlin.Boolean, 
    var `ok`: kotlin.Boolean, 
    var `error`: kotlin.String?, 
    var `version`: kotlin.String, 
    var `downloadedLeaves`: kotlin.UInt, 
    var `alreadyInstalledLeaves`: kotlin.UInt, 
    var `sidecarsInstalled`: kotlin.UInt, 
    var `activatedNewRelease`: kotlin.Boolean
) {
    companion object
}
