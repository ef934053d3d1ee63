/*
 * Serialises two strings through a ByteBuffer: the maneuvers JSON first, then the
 * simulation-samples JSON.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeLocalizedRouteStreets: FfiConverterRustBuffer<LocalizedRouteStreets> {
  override fun read(buf: ByteBuffer): LocalizedRouteStreets {
    // Both fields are strings, so only their position tells them apart. Reading them in a
    // different order from write would swap them silently.
    return LocalizedRouteStreets(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
    )
  }

  override fun allocationSize(value: LocalizedRouteStreets) = (
      FfiConverterString.allocationSize(value.`maneuversJson`) +
      FfiConverterString.allocationSize(value.`simSamplesJson`)
  )

  override fun write(value: LocalizedRouteStreets, buf: ByteBuffer) {
    FfiConverterString.write(value.`maneuversJson`, buf)
    FfiConverterString.write(value.`simSamplesJson`, buf)
  }
}
