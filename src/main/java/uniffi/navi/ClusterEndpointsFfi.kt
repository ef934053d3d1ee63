/*
 * Holds mutable host and port pairs for the JSON UDP and kuksa endpoints; ports are unsigned, with
 * no range checks.
 */
package uniffi.navi

data class ClusterEndpointsFfi (
    var `jsonUdpHost`: kotlin.String, 
    var `jsonUdpPort`: kotlin.UInt, 
    var `kuksaHost`: kotlin.String, 
    var `kuksaPort`: kotlin.UInt
) {
    companion object
}
