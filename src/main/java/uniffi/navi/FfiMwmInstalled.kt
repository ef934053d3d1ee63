/*
 * Records installed state: a nullable version, installed leaf ids and an unsigned sidecar count.
 */
package uniffi.navi

data class FfiMwmInstalled (
    var `version`: kotlin.String?, 
    var `leafIds`: List<kotlin.String>, 
    var `sidecarCount`: kotlin.UInt
) {
    companion object
}
