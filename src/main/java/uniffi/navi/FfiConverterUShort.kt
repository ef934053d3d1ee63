/*
 * Converts UShort to and from a signed Short by reinterpreting the same 16 bits, read or written
 * as two buffer bytes.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterUShort : FfiConverter<UShort, Short> {
    /**
     * Keeps only the low 16 bits, so 70000 becomes 4464.
     */
    fun lift(value: Int): UShort {
        return value.toShort().toUShort()
    }

    override fun read(buf: ByteBuffer): UShort {
        return lift(buf.getShort())
    }

    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(value.toShort())
    }

    /**
     * -1 lifts to 65535.
     */
    override fun lift(value: Short): UShort {
        return value.toUShort()
    }

    override fun lower(value: UShort): Short {
        return value.toShort()
    }

    override fun allocationSize(value: UShort) = 2UL
}
