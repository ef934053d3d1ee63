/*
 * Encodes a toll policy as a 4-byte integer equal to its ordinal plus one.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiTollPolicy: FfiConverterRustBuffer<FfiTollPolicy> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 0 gives index -1, and any value past the last constant is also out of range;
        // both become a RuntimeException.
        FfiTollPolicy.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiTollPolicy) = 4UL

    override fun write(value: FfiTollPolicy, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
