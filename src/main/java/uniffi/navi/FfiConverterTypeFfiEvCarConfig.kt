/*
 * Converts an EV car configuration to and from a byte buffer; its only field is an optional
 * battery capacity.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiEvCarConfig : FfiConverterRustBuffer<FfiEvCarConfig> {
    override fun read(buf: ByteBuffer): FfiEvCarConfig {
        return FfiEvCarConfig(
            FfiConverterOptionalDouble.read(buf),
        )
    }

    /**
     * The size is just the size of the single optional field.
     */
    override fun allocationSize(value: FfiEvCarConfig) = (
            FfiConverterOptionalDouble.allocationSize(value.`batteryCapacityKwh`)
            )

    override fun write(
        value: FfiEvCarConfig,
        buf: ByteBuffer,
    ) {
        FfiConverterOptionalDouble.write(value.`batteryCapacityKwh`, buf)
    }
}
