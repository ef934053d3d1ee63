/*
 * Converts ClusterSinkKindFfi values to and from one 4-byte int at the buffer's current position.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeClusterSinkKindFfi: FfiConverterRustBuffer<ClusterSinkKindFfi> {
    // Enum variants are encoded as 1-based ordinals.
    override fun read(buf: ByteBuffer) = try {
        ClusterSinkKindFfi.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ClusterSinkKindFfi) = 4UL

    override fun write(value: ClusterSinkKindFfi, buf: ByteBuffer) {
        // Ordinal 0 is written as 1, so a stored 3 reads back as values()[2].
        buf.putInt(value.ordinal + 1)
    }
}
