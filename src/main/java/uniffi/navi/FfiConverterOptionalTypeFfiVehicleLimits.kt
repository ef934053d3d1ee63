/*
 * Carries an optional vehicle-limits record through a RustBuffer: read, allocationSize and write
 * each check for null first and pass the non-null case to FfiConverterTypeFfiVehicleLimits after
 * the presence byte.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * A one-byte tag, 0 for null and 1 for a value, then the value as FfiConverterTypeFfiVehicleLimits writes it.
 */
public object FfiConverterOptionalTypeFfiVehicleLimits : FfiConverterRustBuffer<FfiVehicleLimits?> {
    override fun read(buf: ByteBuffer): FfiVehicleLimits? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeFfiVehicleLimits.read(buf)
    }

    override fun allocationSize(value: FfiVehicleLimits?): ULong {
        if (value == null) {
            // A null costs only the tag byte, so 1 byte is reserved.
            return 1UL
        } else {
            return 1UL + FfiConverterTypeFfiVehicleLimits.allocationSize(value)
        }
    }

    override fun write(value: FfiVehicleLimits?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeFfiVehicleLimits.write(value, buf)
        }
    }
}
