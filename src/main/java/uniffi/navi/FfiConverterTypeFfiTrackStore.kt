/*
 * Moves a native-backed track store across the boundary as an 8-byte handle: lift wraps the handle
 * in a new FfiTrackStore, and lower passes out a cloned one.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiTrackStore: FfiConverter<FfiTrackStore, Long> {
    override fun lift(value: Long): FfiTrackStore {
        return FfiTrackStore(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun lower(value: FfiTrackStore): Long {
        return value.uniffiCloneHandle()
    }

    override fun allocationSize(value: FfiTrackStore) = 8UL

    override fun write(value: FfiTrackStore, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
