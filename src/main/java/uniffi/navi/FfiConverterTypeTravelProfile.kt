/*
 * Encodes a TravelProfile as a 4-byte int equal to its ordinal plus one, and decodes it by
 * subtracting one to index values().
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeTravelProfile: FfiConverterRustBuffer<TravelProfile> {
  override fun read(buf: ByteBuffer) = try {
    // An int of 0 maps to index -1, which is out of range and is rethrown as invalid.
    TravelProfile.values()[buf.getInt() - 1]
  } catch (e: IndexOutOfBoundsException) {
    throw RuntimeException("invalid enum value, something is very wrong!!", e)
  }

  override fun allocationSize(value: TravelProfile) = 4UL

  override fun write(value: TravelProfile, buf: ByteBuffer) {
    buf.putInt(value.ordinal + 1)
  }
}
