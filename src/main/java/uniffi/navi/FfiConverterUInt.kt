/*
 * Converts UInt to and from a signed Int by reinterpreting the same 32 bits, read or written as
 * four buffer bytes.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterUInt: FfiConverter<UInt, Int> {
    /**
     * Values above Int.MAX_VALUE arrive negative, so -1 lifts to 4294967295.
     */
    override fun lift(value: Int): UInt {
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.getInt())
    }

    override fun allocationSize(value: UInt) = 4UL

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
