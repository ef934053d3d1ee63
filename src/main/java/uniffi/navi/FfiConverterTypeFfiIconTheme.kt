/*
 * Maps an icon theme enum to and from a four-byte int that holds its ordinal plus one.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiIconTheme : FfiConverterRustBuffer<FfiIconTheme> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 1 gives index 0; a stored 0 gives index -1, which is caught below.
        FfiIconTheme.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiIconTheme) = 4UL

    override fun write(
        value: FfiIconTheme,
        buf: ByteBuffer,
    ) {
        buf.putInt(value.ordinal + 1)
    }
}
