/*
 * Converts a fuel configuration of two optional doubles and a boolean to and from a byte buffer,
 * in one fixed field order.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiFuelConfig : FfiConverterRustBuffer<FfiFuelConfig> {
    override fun read(buf: ByteBuffer): FfiFuelConfig {
        // The first two values are both optional doubles, so reading them in a different order
        // than write uses would swap them with no error.
        return FfiFuelConfig(
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalDouble.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: FfiFuelConfig) = (
            FfiConverterOptionalDouble.allocationSize(value.`tankCapacityL`) +
                    FfiConverterOptionalDouble.allocationSize(value.`fuelAddedL`) +
                    FfiConverterBoolean.allocationSize(value.`preferLiters`)
            )

    override fun write(
        value: FfiFuelConfig,
        buf: ByteBuffer,
    ) {
        FfiConverterOptionalDouble.write(value.`tankCapacityL`, buf)
        FfiConverterOptionalDouble.write(value.`fuelAddedL`, buf)
        FfiConverterBoolean.write(value.`preferLiters`, buf)
    }
}
