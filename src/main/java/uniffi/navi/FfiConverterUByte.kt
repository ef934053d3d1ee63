/*
 * Converts UByte to and from a signed Byte and one buffer byte, keeping the bit pattern, so 255
 * travels as -1.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterUByte : FfiConverter<UByte, Byte> {
    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    fun lift(value: Int): UByte {
        return value.toByte().toUByte()
    }

    override fun read(buf: ByteBuffer): UByte {
        return lift(buf.get())
    }

    override fun write(value: UByte, buf: ByteBuffer) {
        buf.put(value.toByte())
    }

    override fun lift(value: Byte): UByte {
        return value.toUByte()
    }

    override fun lower(value: UByte): Byte {
        return value.toByte()
    }

    override fun allocationSize(value: UByte) = 1UL
}
