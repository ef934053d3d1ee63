/*
 * Encodes FfiSearchHitKind as a 4-byte int equal to its ordinal plus one.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiSearchHitKind: FfiConverterRustBuffer<FfiSearchHitKind> {
    override fun read(buf: ByteBuffer) = try {
        // Reading 3 selects ordinal 2. A value of 0, or one past the constant count, fails the
        // array index and is rethrown as RuntimeException.
        FfiSearchHitKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiSearchHitKind) = 4UL

    override fun write(value: FfiSearchHitKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
