/*
 * Holds optional e-bike battery, motor torque and wheel diameter values, each nullable.
 */
package uniffi.navi

data class FfiEbikeConfig (
    var `batteryCapacityWh`: kotlin.Double?, 
    var `motorTorqueNm`: kotlin.Double?, 
    var `wheelDiameterIn`: kotlin.Double?, 
) {
    companion object
}
