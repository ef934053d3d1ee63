/*
 * Stores an FfiComapsProfile entry as a 4-byte int equal to its ordinal plus one, and reads it
 * back the same way.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiComapsProfile: FfiConverterRustBuffer<FfiComapsProfile> {
    /**
     * Subtracting one restores the ordinal, so a stored 2 gives the second entry. A 0 becomes
     * index -1 and surfaces as a RuntimeException.
     */
    override fun read(buf: ByteBuffer) = try {
        FfiComapsProfile.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiComapsProfile) = 4UL

    override fun write(value: FfiComapsProfile, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
