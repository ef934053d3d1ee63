package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeBenshiBytePipe: FfiConverter<BenshiBytePipe, Long> {
    internal val handleMap = UniffiHandleMap<BenshiBytePipe>()

    /**
     * Rust-backed objects pass a cloned handle. Any other implementation is stored in handleMap
     * and passed by its handle.
     */
    override fun lower(value: BenshiBytePipe): Long {
        if (value is BenshiBytePipeImpl) {
            return value.uniffiCloneHandle()
        } else {
            return handleMap.insert(value)
        }
    }

    override fun lift(value: Long): BenshiBytePipe {
        // An even handle came from Rust and is wrapped. An odd one is removed from handleMap, so
        // each Kotlin handle can be lifted once.
        return if ((value and 1L) == 0L) {
            // Rust-generated handle, construct a new class that uses the handle to implement the
            // interface.
            BenshiBytePipeImpl(UniffiWithHandle, value)
        } else {
            // Kotlin-generated handle, get the object from the handle map
            handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): BenshiBytePipe {
        return lift(buf.getLong())
    }

    override fun write(value: BenshiBytePipe, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    override fun allocationSize(value: BenshiBytePipe): ULong = 8UL
}
