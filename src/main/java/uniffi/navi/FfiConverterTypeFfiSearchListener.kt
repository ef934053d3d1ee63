/*
 * Converts search listeners to and from 64-bit handles: listeners backed by the native side pass a
 * cloned handle, while Kotlin implementations are stored in handleMap and referenced by the handle
 * it returns.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiSearchListener: FfiConverter<FfiSearchListener, Long> {
    internal val handleMap = UniffiHandleMap<FfiSearchListener>()

    override fun lift(value: Long): FfiSearchListener {
        // An odd value (lowest bit set) is looked up and taken out of handleMap; an even one is
        // wrapped as a native-backed listener.
        if ((value and 1L) != 0L) {
            return handleMap.remove(value)
        } else {
            return FfiSearchListenerImpl(UniffiWithHandle, value)
        }
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun lower(value: FfiSearchListener): Long {
        if (value is FfiSearchListenerImpl) {
            // Rust-backed object, clone the handle
            return value.uniffiCloneHandle()
        } else {
            // Foreign implementation, box the object in a handle and return the handle
            return handleMap.insert(value)
        }
    }

    override fun allocationSize(value: FfiSearchListener) = 8UL

    override fun write(value: FfiSearchListener, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
