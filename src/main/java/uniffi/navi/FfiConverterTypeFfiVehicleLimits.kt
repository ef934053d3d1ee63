/*
 * Serialises a vehicle-limits record through a ByteBuffer as six optional doubles in one fixed
 * order: axle weight, bogie weight, height, width, length, then total weight. read, write and
 * allocationSize all follow that same order, so the size sum covers exactly the bytes that write
 * emits and that read consumes.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiVehicleLimits: FfiConverterRustBuffer<FfiVehicleLimits> {
  override fun read(buf: ByteBuffer): FfiVehicleLimits {
    // The six reads run in the same order as write, and the arguments are positional, so swapping
    // two reads would exchange their values without any error.
    return FfiVehicleLimits(
      FfiConverterOptionalDouble.read(buf),
      FfiConverterOptionalDouble.read(buf),
      FfiConverterOptionalDouble.read(buf),
      FfiConverterOptionalDouble.read(buf),
      FfiConverterOptionalDouble.read(buf),
      FfiConverterOptionalDouble.read(buf),
    )
  }

  override fun allocationSize(value: FfiVehicleLimits) = (
      FfiConverterOptionalDouble.allocationSize(value.`axleWeightKg`) +
      FfiConverterOptionalDouble.allocationSize(value.`bogieWeightKg`) +
      FfiConverterOptionalDouble.allocationSize(value.`heightM`) +
      FfiConverterOptionalDouble.allocationSize(value.`widthM`) +
      FfiConverterOptionalDouble.allocationSize(value.`lengthM`) +
      FfiConverterOptionalDouble.allocationSize(value.`totalWeightKg`)
  )

  override fun write(value: FfiVehicleLimits, buf: ByteBuffer) {
    FfiConverterOptionalDouble.write(value.`axleWeightKg`, buf)
    FfiConverterOptionalDouble.write(value.`bogieWeightKg`, buf)
    FfiConverterOptionalDouble.write(value.`heightM`, buf)
    FfiConverterOptionalDouble.write(value.`widthM`, buf)
    FfiConverterOptionalDouble.write(value.`lengthM`, buf)
    FfiConverterOptionalDouble.write(value.`totalWeightKg`, buf)
  }
}
