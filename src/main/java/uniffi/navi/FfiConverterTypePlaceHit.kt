/*
 * Serialises a place search hit through a ByteBuffer as eight positional fields: a long osmId,
 * name and kind strings, lat and lon doubles, then subArea, municipality and regionId strings.
 * read, write and allocationSize all follow the same order, so the size sum matches what write
 * emits.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypePlaceHit: FfiConverterRustBuffer<PlaceHit> {
  override fun read(buf: ByteBuffer): PlaceHit {
    // Neighbouring fields of the same type, such as the lat/lon pair or consecutive strings, would
    // swap silently if they were read out of the order used by write.
    return PlaceHit(
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterDouble.read(buf),
      FfiConverterDouble.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
    )
  }

  override fun allocationSize(value: PlaceHit) = (
      FfiConverterLong.allocationSize(value.`osmId`) +
      FfiConverterString.allocationSize(value.`name`) +
      FfiConverterString.allocationSize(value.`kind`) +
      FfiConverterDouble.allocationSize(value.`lat`) +
      FfiConverterDouble.allocationSize(value.`lon`) +
      FfiConverterString.allocationSize(value.`subArea`) +
      FfiConverterString.allocationSize(value.`municipality`) +
      FfiConverterString.allocationSize(value.`regionId`)
  )

  override fun write(value: PlaceHit, buf: ByteBuffer) {
    FfiConverterLong.write(value.`osmId`, buf)
    FfiConverterString.write(value.`name`, buf)
    FfiConverterString.write(value.`kind`, buf)
    FfiConverterDouble.write(value.`lat`, buf)
    FfiConverterDouble.write(value.`lon`, buf)
    FfiConverterString.write(value.`subArea`, buf)
    FfiConverterString.write(value.`municipality`, buf)
    FfiConverterString.write(value.`regionId`, buf)
  }
}
