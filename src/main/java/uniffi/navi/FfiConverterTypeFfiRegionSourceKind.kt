/*
 * Stores a region source kind as a 4-byte int holding its ordinal plus one, so the first constant
 * is written as 1, and maps that int back to the constant on read.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiRegionSourceKind: FfiConverterRustBuffer<FfiRegionSourceKind> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 0, or a number above the count of constants, falls outside values() and is
        // rethrown as a RuntimeException.
        FfiRegionSourceKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiRegionSourceKind) = 4UL

    override fun write(value: FfiRegionSourceKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
