/*
 * Converts ULong to and from a signed Long by reinterpreting the same 64 bits, read or written as
 * eight buffer bytes.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterULong: FfiConverter<ULong, Long> {
    /**
     * -1L lifts to 18446744073709551615, the largest ULong.
     */
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
