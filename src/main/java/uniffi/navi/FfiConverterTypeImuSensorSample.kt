/*
 * Serialises an IMU sample through a ByteBuffer as a sequence of doubles, a long timestamp and an
 * int accuracy, in that order. read, write and allocationSize all share this order.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeImuSensorSample: FfiConverterRustBuffer<ImuSensorSample> {
  override fun read(buf: ByteBuffer): ImuSensorSample {
    // Reads must follow the field order used by write, because the constructor arguments are taken
    // by position.
    return ImuSensorSample(
      FfiConverterSequenceDouble.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterInt.read(buf),
    )
  }

  override fun allocationSize(value: ImuSensorSample) = (
      FfiConverterSequenceDouble.allocationSize(value.`values`) +
      FfiConverterLong.allocationSize(value.`timestampMs`) +
      FfiConverterInt.allocationSize(value.`accuracy`)
  )

  override fun write(value: ImuSensorSample, buf: ByteBuffer) {
    FfiConverterSequenceDouble.write(value.`values`, buf)
    FfiConverterLong.write(value.`timestampMs`, buf)
    FfiConverterInt.write(value.`accuracy`, buf)
  }
}
