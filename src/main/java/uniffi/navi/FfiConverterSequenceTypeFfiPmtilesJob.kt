/*
 * Serialises a list of FfiPmtilesJob into a byte buffer and back. An int count comes first, then
 * each job is encoded through FfiConverterTypeFfiPmtilesJob.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFfiPmtilesJob: FfiConverterRustBuffer<List<FfiPmtilesJob>> {
    override fun read(buf: ByteBuffer): List<FfiPmtilesJob> {
        // A negative count makes the List constructor throw IllegalArgumentException before any
        // element is read.
        val len = buf.getInt()
        return List<FfiPmtilesJob>(len) {
            FfiConverterTypeFfiPmtilesJob.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiPmtilesJob>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiPmtilesJob.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiPmtilesJob>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFfiPmtilesJob.write(it, buf)
        }
    }
}
