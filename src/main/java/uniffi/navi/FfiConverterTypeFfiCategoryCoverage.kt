/*
 * Converts FfiCategoryCoverage values to and from one 4-byte int at the buffer's current position.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiCategoryCoverage: FfiConverterRustBuffer<FfiCategoryCoverage> {
    // Enum variants are encoded as 1-based ordinals.
    override fun read(buf: ByteBuffer) = try {
        FfiCategoryCoverage.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiCategoryCoverage) = 4UL

    override fun write(value: FfiCategoryCoverage, buf: ByteBuffer) {
        // Ordinal 0 is written as 1, and read subtracts 1 again, so a stored 2 maps back to
        // values()[1].
        buf.putInt(value.ordinal + 1)
    }
}
