package uniffi.navi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class BenshiBytePipeImpl: Disposable, AutoCloseable, BenshiBytePipe {

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The clean action holds only the handle, not this object.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // With handle 0 and no cleanable, destroy frees nothing and every method call fails in
        // uniffiCloneHandle.
        this.handle = 0L
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?
    
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference. Destroy drops that one, and each call in
     * progress adds one, so the Rust object is freed only when the count reaches zero.
     */
    private val callCounter: AtomicLong = AtomicLong(1)

    val uniffiIsDestroyed: Boolean
        get() = wasDestroyed.get()

    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_navi_fn_clone_benshibytepipe(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

    override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // N.B. the API says "Even when the procedure throws an exception, 
                // the State of the Cleanable is changed to Cleaned."
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuse here rather than let the count wrap past Long.MAX_VALUE to a negative value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a new clone of the handle, never the stored one. A NoHandle object
            // throws here.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // A zero handle has no Rust object to free.
            if (handle == 0L) {
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_navi_fn_free_benshibytepipe(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
    
    @Throws(BenshiPipeException::class)
    override fun `writeBytes`(`bytes`: kotlin.ByteArray) =
        callWithHandle {
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_navi_fn_method_benshibytepipe_write_bytes(it,
                FfiConverterByteArray.lower(`bytes`), status)
            // An error status from Rust is lifted into BenshiPipeException and thrown here.
            uniffiCheckCallStatus(BenshiPipeException, status)
        }
    
    @Throws(BenshiPipeException::class)
    override fun `readBytes`(`timeoutMs`: kotlin.UInt): kotlin.ByteArray {
        // Lifting runs after callWithHandle returns, when the counter has already been
        // decremented.
        return FfiConverterByteArray.lift(
            callWithHandle {
                val status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_navi_fn_method_benshibytepipe_read_bytes(it,
                    FfiConverterUInt.lower(`timeoutMs`), status)
                uniffiCheckCallStatus(BenshiPipeException, status)
                value
            }
        )
    }
    
    override fun `shutdown`() =
        callWithHandle {
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_navi_fn_method_benshibytepipe_shutdown(it, status)
            // Uses the null error handler, so shutdown declares no BenshiPipeException.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    
    companion object
}
