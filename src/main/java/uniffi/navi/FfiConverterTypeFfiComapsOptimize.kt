/*
 * Encodes an FfiComapsOptimize entry as one 4-byte int holding its ordinal plus one.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiComapsOptimize: FfiConverterRustBuffer<FfiComapsOptimize> {
    /**
     * A stored 1 gives the first entry. A 0, or a value above the entry count, indexes out of
     * range and is rethrown as a RuntimeException.
     */
    override fun read(buf: ByteBuffer) = try {
        FfiComapsOptimize.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiComapsOptimize) = 4UL

    override fun write(value: FfiComapsOptimize, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
