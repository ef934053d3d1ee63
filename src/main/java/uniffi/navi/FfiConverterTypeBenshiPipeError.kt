/*
 * Turns pipe errors into buffer bytes and back; read, allocationSize and write must agree that Io
 * is tag 1 and that its reason string follows.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * A pipe error crosses as its 1-based variant number followed by the variant's fields; Io is 1.
 */
public object FfiConverterTypeBenshiPipeError : FfiConverterRustBuffer<BenshiPipeException> {
    override fun read(buf: ByteBuffer): BenshiPipeException {
        // The first Int picks the variant; any tag other than 1 means the two sides disagree, and
        // an error is raised.
        return when (buf.getInt()) {
            1 -> BenshiPipeException.Io(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: BenshiPipeException): ULong {
        return when (value) {
            is BenshiPipeException.Io -> (4UL + FfiConverterString.allocationSize(value.`reason`))
        }
    }

    override fun write(value: BenshiPipeException, buf: ByteBuffer) {
        when (value) {
            is BenshiPipeException.Io -> {
                buf.putInt(1)
                FfiConverterString.write(value.`reason`, buf)
            }
        }
    }
}
