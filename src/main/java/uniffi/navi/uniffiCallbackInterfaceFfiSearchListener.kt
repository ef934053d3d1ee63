/*
 * Lets Rust deliver search results to a Kotlin listener. Each onBatch call finds the listener by
 * handle in FfiConverterTypeFfiSearchListener.handleMap, lifts the batch buffer into a Kotlin
 * value and passes it on. The free and clone callbacks maintain the map entries, and register
 * hands the three-entry vtable to the library.
 */
package uniffi.navi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceFfiSearchListener {
    internal object `onBatch` : UniffiCallbackInterfaceFfiSearchListenerMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `batch`: RustBuffer.ByValue,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeFfiSearchListener.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`onBatch`(
                        FfiConverterTypeFfiSearchBatch.lift(`batch`),
                    )
                }
            // onBatch returns nothing, so no value is written back and the out pointer is ignored.
            val writeReturn = { _: Unit -> }

            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                // No declared error type exists here, so any Exception, whatever its class, is
                // reported as code 2 with its stack trace text.
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }

    internal object `uniffiFree` : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeFfiSearchListener.handleMap.remove(handle)
        }
    }

    internal object `uniffiClone` : UniffiCallbackInterfaceClone {
        @Throws(InternalException::class)
        override fun callback(handle: Long): Long {
            return FfiConverterTypeFfiSearchListener.handleMap.clone(handle)
        }
    }

    internal var vtable =
        UniffiVTableCallbackInterfaceFfiSearchListener.UniffiByValue(
            `uniffiFree`,
            `uniffiClone`,
            `onBatch`,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_navi_fn_init_callback_vtable_ffisearchlistener(vtable)
    }
}
