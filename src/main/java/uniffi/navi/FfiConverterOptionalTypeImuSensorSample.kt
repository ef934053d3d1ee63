/*
 * Carries an optional IMU sample through a RustBuffer by putting one presence byte in front of the
 * bytes FfiConverterTypeImuSensorSample produces, and reads them back in the same order.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * A one-byte tag, 0 for null and 1 for a value, then the value as FfiConverterTypeImuSensorSample writes it.
 */
public object FfiConverterOptionalTypeImuSensorSample : FfiConverterRustBuffer<ImuSensorSample?> {
    override fun read(buf: ByteBuffer): ImuSensorSample? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeImuSensorSample.read(buf)
    }

    override fun allocationSize(value: ImuSensorSample?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeImuSensorSample.allocationSize(value)
        }
    }

    override fun write(value: ImuSensorSample?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag goes before the sample because read takes it first to decide whether a
            // sample follows.
            buf.put(1)
            FfiConverterTypeImuSensorSample.write(value, buf)
        }
    }
}
