/*
 * Converts ClusterCallKind values to and from one 4-byte int at the buffer's current position.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeClusterCallKind: FfiConverterRustBuffer<ClusterCallKind> {
    // Enum variants are encoded as 1-based ordinals.
    override fun read(buf: ByteBuffer) = try {
        ClusterCallKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        // A zero, negative or too-large int ends up here, because indexing values() out of range
        // throws ArrayIndexOutOfBoundsException.
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ClusterCallKind) = 4UL

    override fun write(value: ClusterCallKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
