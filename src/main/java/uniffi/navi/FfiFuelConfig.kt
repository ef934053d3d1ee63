/*
 * Holds optional tank capacity and added fuel, plus a required preferLiters flag.
 */
package uniffi.navi

data class FfiFuelConfig (
    var `tankCapacityL`: kotlin.Double?, 
    var `fuelAddedL`: kotlin.Double?, 
    var `preferLiters`: kotlin.Boolean, 
) {
    companion object
}
