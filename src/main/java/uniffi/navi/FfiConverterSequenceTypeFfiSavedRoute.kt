/*
 * Writes a list of FfiSavedRoute as an int length followed by each route's own encoding, and reads
 * it back the same way. Each element call advances the shared buffer position.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFfiSavedRoute: FfiConverterRustBuffer<List<FfiSavedRoute>> {
    override fun read(buf: ByteBuffer): List<FfiSavedRoute> {
        val len = buf.getInt()
        return List<FfiSavedRoute>(len) {
            FfiConverterTypeFfiSavedRoute.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiSavedRoute>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiSavedRoute.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiSavedRoute>, buf: ByteBuffer) {
        // The count must come before the items, because read takes it first to size the list.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFfiSavedRoute.write(it, buf)
        }
    }
}
