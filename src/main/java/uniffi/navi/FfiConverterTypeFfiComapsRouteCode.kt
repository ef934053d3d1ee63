package uniffi.navi

import java.nio.ByteBuffer

/**
 * Writes an FfiComapsRouteCode as a 4-byte int equal to its ordinal plus one, and reverses that on
 * read.
 */
public object FfiConverterTypeFfiComapsRouteCode: FfiConverterRustBuffer<FfiComapsRouteCode> {
    /**
     * Reading 1 returns the first route code. A zero, or any value past the last entry, gives a
     * bad index that is rethrown as a RuntimeException.
     */
    override fun read(buf: ByteBuffer) = try {
        FfiComapsRouteCode.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiComapsRouteCode) = 4UL

    override fun write(value: FfiComapsRouteCode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
