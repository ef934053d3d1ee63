/*
 * Wraps a nullable list of strings for the RustBuffer wire format by putting a presence byte first
 * and handing the list to FfiConverterSequenceString, so read, allocationSize and write must all
 * agree on that single leading byte.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * A one-byte tag, 0 for null and 1 for a value, then the value as FfiConverterSequenceString writes it.
 */
public object FfiConverterOptionalSequenceString : FfiConverterRustBuffer<List<kotlin.String>?> {
    override fun read(buf: ByteBuffer): List<kotlin.String>? {
        // Any non-zero tag counts as present, not only 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceString.read(buf)
    }

    override fun allocationSize(value: List<kotlin.String>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterSequenceString.allocationSize(value)
        }
    }

    override fun write(value: List<kotlin.String>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceString.write(value, buf)
        }
    }
}
