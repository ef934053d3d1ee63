/*
 * Serializes a WaterPoiAlongRoute to and from a ByteBuffer as one string followed by four doubles
 * in the order name, lat, lon, sampleKm, distM. allocationSize adds up each field's size so a
 * buffer can be sized before write fills it.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeWaterPoiAlongRoute: FfiConverterRustBuffer<WaterPoiAlongRoute> {
  override fun read(buf: ByteBuffer): WaterPoiAlongRoute {
    // Fields are read by position, so the constructor's parameter order must match the write order
    // below, or values land in the wrong fields.
    return WaterPoiAlongRoute(
      FfiConverterString.read(buf),
      FfiConverterDouble.read(buf),
      FfiConverterDouble.read(buf),
      FfiConverterDouble.read(buf),
      FfiConverterDouble.read(buf),
    )
  }

  override fun allocationSize(value: WaterPoiAlongRoute): ULong = (
      FfiConverterString.allocationSize(value.name) +
      FfiConverterDouble.allocationSize(value.lat) +
      FfiConverterDouble.allocationSize(value.lon) +
      FfiConverterDouble.allocationSize(value.sampleKm) +
      FfiConverterDouble.allocationSize(value.distM)
  )

  override fun write(value: WaterPoiAlongRoute, buf: ByteBuffer) {
      FfiConverterString.write(value.name, buf)
      FfiConverterDouble.write(value.lat, buf)
      FfiConverterDouble.write(value.lon, buf)
      FfiConverterDouble.write(value.sampleKm, buf)
      FfiConverterDouble.write(value.distM, buf)
  }
}
