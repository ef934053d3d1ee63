/*
 * Converts an e-bike configuration of three optional doubles to and from a byte buffer, one field
 * at a time in a fixed order.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiEbikeConfig : FfiConverterRustBuffer<FfiEbikeConfig> {
    override fun read(buf: ByteBuffer): FfiEbikeConfig {
        // All three values have the same type, so reading them in a different order would not fail
        // but would silently swap them.
        return FfiEbikeConfig(
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalDouble.read(buf),
        )
    }

    override fun allocationSize(value: FfiEbikeConfig) = (
            FfiConverterOptionalDouble.allocationSize(value.`batteryCapacityWh`) +
                    FfiConverterOptionalDouble.allocationSize(value.`motorTorqueNm`) +
                    FfiConverterOptionalDouble.allocationSize(value.`wheelDiameterIn`)
            )

    /**
     * Must match read: battery capacity, then motor torque, then wheel diameter.
     */
    override fun write(
        value: FfiEbikeConfig,
        buf: ByteBuffer,
    ) {
        FfiConverterOptionalDouble.write(value.`batteryCapacityWh`, buf)
        FfiConverterOptionalDouble.write(value.`motorTorqueNm`, buf)
        FfiConverterOptionalDouble.write(value.`wheelDiameterIn`, buf)
    }
}
