/*
 * Lets Rust code drive a Kotlin byte-pipe implementation through a table of callbacks. Rust passes
 * a Long handle, and each method object looks up the Kotlin object in
 * FfiConverterTypeBenshiBytePipe.handleMap, lifts the raw arguments to Kotlin types, calls the
 * matching method and lowers any result into the out parameter. Failures come back through
 * UniffiRustCallStatus rather than as thrown exceptions. register must run before Rust can call
 * any of these, because it hands over the vtable that points at them.
 */
package uniffi.navi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceBenshiBytePipe {
    /**
     * Forwards a write of the lifted bytes; Rust expects no return value, so the out pointer is
     * never touched.
     */
    internal object `writeBytes` : UniffiCallbackInterfaceBenshiBytePipeMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `bytes`: RustBuffer.ByValue,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup runs before the try block, so only failures from the call itself or from
            // writing the result become a status code.
            val uniffiObj = FfiConverterTypeBenshiBytePipe.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`writeBytes`(
                        FfiConverterByteArray.lift(`bytes`),
                    )
                }
            val writeReturn = { _: Unit -> }

            // Only Exception is caught, so other Throwables such as Errors are not turned into a
            // status; on success the status is left as Rust passed it.
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Example: a BenshiPipeException thrown by writeBytes sets code 1 with the lowered
                // error, while an IllegalStateException sets code 2 with its stack trace as text.
                if (e is BenshiPipeException) {
                    // Declared error: report it as an error buffer for the Rust side
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = FfiConverterTypeBenshiPipeError.lower(e)
                } else {
                    // If formatting the stack trace itself throws, an empty message is sent, so
                    // the status is still filled in.
                    val message = try {
                        e.stackTraceToString()
                    } catch (t: Throwable) {
                        ""
                    }
                    uniffiCallStatus.code = 2
                    uniffiCallStatus.error_buf = FfiConverterString.lower(message)
                }
            }
        }
    }

    internal object `readBytes` : UniffiCallbackInterfaceBenshiBytePipeMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `timeoutMs`: Int,
            `uniffiOutReturn`: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeBenshiBytePipe.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`readBytes`(
                        FfiConverterUInt.lift(`timeoutMs`),
                    )
                }
            // Lowers the returned array into a Rust buffer and stores it in the out parameter;
            // when the call throws, this never runs and the out buffer stays as Rust supplied it.
            val writeReturn = { e: kotlin.ByteArray -> `uniffiOutReturn`.setValue(FfiConverterByteArray.lower(e)) }

            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                if (e is BenshiPipeException) {
                    // Declared error: report it as an error buffer for the Rust side
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = FfiConverterTypeBenshiPipeError.lower(e)
                } else {
                    val message = try {
                        e.stackTraceToString()
                    } catch (t: Throwable) {
                        ""
                    }
                    uniffiCallStatus.code = 2
                    uniffiCallStatus.error_buf = FfiConverterString.lower(message)
                }
            }
        }
    }

    /**
     * Unlike the two I/O methods, shutdown has no declared error type, so every caught Exception
     * is reported with code 2.
     */
    internal object `shutdown` : UniffiCallbackInterfaceBenshiBytePipeMethod2 {
        override fun callback(
            `uniffiHandle`: Long,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeBenshiBytePipe.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`shutdown`()
                }
            val writeReturn = { _: Unit -> }

            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }

    internal object `uniffiFree` : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Called when Rust gives up a handle; removing the entry means later lookups with that
            // handle no longer reach this object.
            FfiConverterTypeBenshiBytePipe.handleMap.remove(handle)
        }
    }

    internal object `uniffiClone` : UniffiCallbackInterfaceClone {
        @Throws(InternalException::class)
        override fun callback(handle: Long): Long {
            // Returns the handle that handleMap.clone produces for the same object, giving Rust a
            // second handle to it.
            return FfiConverterTypeBenshiBytePipe.handleMap.clone(handle)
        }
    }

    /**
     * The arguments are positional, so their order decides which slot of the Rust-side table each
     * callback fills: free and clone come first, then the methods in interface order.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceBenshiBytePipe.UniffiByValue(
            `uniffiFree`,
            `uniffiClone`,
            `writeBytes`,
            `readBytes`,
            `shutdown`,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_navi_fn_init_callback_vtable_benshibytepipe(vtable)
    }
}
