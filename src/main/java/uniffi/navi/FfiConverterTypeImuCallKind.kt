/*
 * Encodes an ImuCallKind as a 4-byte int equal to its ordinal plus one, and decodes it by
 * subtracting one.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeImuCallKind: FfiConverterRustBuffer<ImuCallKind> {
  override fun read(buf: ByteBuffer) = try {
    // A value of 0, a negative value or one above the constant count indexes outside the array and
    // is rethrown as invalid.
    ImuCallKind.values()[buf.getInt() - 1]
  } catch (e: IndexOutOfBoundsException) {
    throw RuntimeException("invalid enum value, something is very wrong!!", e)
  }

  override fun allocationSize(value: ImuCallKind) = 4UL

  override fun write(value: ImuCallKind, buf: ByteBuffer) {
    buf.putInt(value.ordinal + 1)
  }
}
