/*
 * Wraps a native track store that is reachable only through a Long handle, forwarding every method
 * to a matching UniffiLib function and converting arguments and results with FfiConverter objects.
 * Lifetime is governed by callCounter. It starts at 1 for the object itself, each method call
 * through callWithHandle raises it for the duration of the call, and destroy removes the initial
 * 1. Whichever step brings it to zero runs cleanable.clean, which frees the native object through
 * UniffiCleanAction. Once destroy has run, later method calls throw IllegalStateException.
 */
package uniffi.navi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class FfiTrackStore : Disposable, AutoCloseable, FfiTrackStoreInterface
{

    companion object {}

    // Creates the native store from the lowered timeout and range, checks the call status, then
    // passes the returned handle to the internal constructor, which registers cleanup.
    constructor(timeoutS: kotlin.ULong, rangeKm: kotlin.Double) :
            this(
        UniffiWithHandle,
        uniffiRustCall { status ->
    val newHandle = UniffiLib.uniffi_navi_fn_constructor_ffitrackstore_new(
    FfiConverterULong.lower_VKZWuLQ(timeoutS),FfiConverterDouble.lower(rangeKm),
    
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    newHandle
}
    )

    // Instantiates a fake object with no connected Rust object. Any attempt to
    // actually use an object constructed this way will fail.
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    internal constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The registered UniffiCleanAction captures only the handle, not this object, so it can
        // run after this wrapper is gone.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // A count of zero means destroy has happened and no call is in flight. For example, if destroy
    // runs during one call, the count goes from 2 to 1 in destroy, then from 1 to 0 in that call's
    // finally block, which performs the clean.
    private val callCounter: AtomicLong = AtomicLong(1L)

    val uniffiIsDestroyed: Boolean
        get() = wasDestroyed.get()

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // cleanable is null for NoHandle objects, so nothing is freed for them.
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Calling close more than once is harmless, because destroy's compareAndSet lets only the
        // first call decrement.
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A zero count means the handle may already be freed, so the call is refused rather
            // than revived.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Refuses to increment past Long.MAX_VALUE, where c + 1 would wrap negative and break
            // the zero test.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a handle cloned by the native clone function rather than the
            // stored handle itself.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                 cleanable?.clean()
            }
        }
    }

    // Frees the Rust object when the cleaner runs.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_navi_fn_free_ffitrackstore(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    // For a NoHandle object, handle is 0, so any method call fails here with InternalException,
    // after callWithHandle has already incremented the counter.
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val cloned = UniffiLib.uniffi_navi_fn_clone_ffitrackstore(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return cloned
    }

    
    // The status is checked inside callWithHandle before the raw value is lifted into a list, so
    // lifting only sees values from successful calls.
    override fun all(   ): List<FfiTrackStation> {
            return FfiConverterSequenceTypeFfiTrackStation.lift(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_all(
        it,
        
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    

    
    // nowUnix is lowered with the same converter used for the constructor timeout, and the
    // returned sequence is lifted into a list of strings.
    override fun expire(nowUnix: kotlin.ULong   ): List<kotlin.String> {
            return FfiConverterSequenceString.lift(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_expire(
        it,
        FfiConverterULong.lower_VKZWuLQ(nowUnix),
        
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    

    
    // The native count is lifted into a UInt.
    override fun len(   ): kotlin.UInt {
            return FfiConverterUInt.lift_OGnWXxg(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_len(
        it,
        
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    

    
    override fun rangeKm(   ): kotlin.Double {
            return FfiConverterDouble.lift(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_range_km(
        it,
        
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    

    
    // Returns the stored timeout through the native timeout_s method, lifted with lift_I7RO_PI.
    override fun timeoutS_s_VKNKU(   ): kotlin.ULong {
            return FfiConverterULong.lift_I7RO_PI(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_timeout_s(
        it,
        
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    

    
    // The eight arguments are lowered in declaration order, which must match the parameter order
    // of the native upsert function. The native result is lifted back into a String.
    override fun upsert(id: kotlin.String, lat: kotlin.Double, lon: kotlin.Double, symbolTable: kotlin.String, symbolCode: kotlin.String, symbolKey: kotlin.String, lastHeardUnix: kotlin.ULong, comment: kotlin.String   ): kotlin.String {
            return FfiConverterString.lift(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_upsert(
        it,
        FfiConverterString.lower(id),FfiConverterDouble.lower(lat),FfiConverterDouble.lower(lon),FfiConverterString.lower(symbolTable),FfiConverterString.lower(symbolCode),FfiConverterString.lower(symbolKey),FfiConverterULong.lower_VKZWuLQ(lastHeardUnix),FfiConverterString.lower(comment),
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    

    
    // The center coordinates are lowered as Doubles. The stations returned are whatever the native
    // visible method selects.
    override fun visible(centerLat: kotlin.Double, centerLon: kotlin.Double   ): List<FfiTrackStation> {
            return FfiConverterSequenceTypeFfiTrackStation.lift(
    callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_navi_fn_method_ffitrackstore_visible(
        it,
        FfiConverterDouble.lower(centerLat),FfiConverterDouble.lower(centerLon),
            status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    value
}
    )
        }
    
    
}
