/*
 * Encodes CampingCallKind as a fixed 4-byte Int, whatever the variant.
 */
package uniffi.navi

import java.nio.ByteBuffer

/** Enum variants travel as 1-based ordinals, in CampingCallKind's declaration order. */
object FfiConverterTypeCampingCallKind: FfiConverterRustBuffer<CampingCallKind> {
    override fun read(buf: ByteBuffer) = try {
        // A tag of 0 or less, or one above the variant count, indexes out of range and becomes a
        // RuntimeException.
        CampingCallKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: CampingCallKind) = 4UL

    override fun write(value: CampingCallKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
