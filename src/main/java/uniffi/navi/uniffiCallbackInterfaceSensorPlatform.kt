/*
 * Lets Rust query and control Kotlin sensor access through four callbacks plus free and clone.
 * Each callback resolves its Kotlin object from FfiConverterTypeSensorPlatform.handleMap, lifts
 * the Int codes as unsigned values and calls the method; for results other than Unit, it lowers
 * the value into the out reference. None of the methods has a declared error type, so each caught
 * Exception becomes status code 2 with the stack trace as a lowered string. register must be
 * called before Rust invokes any entry, because it passes the vtable to the library.
 */
package uniffi.navi

import com.sun.jna.Pointer
import com.sun.jna.ptr.ByteByReference

internal object uniffiCallbackInterfaceSensorPlatform {
    /**
     * Answers whether a sensor kind is available; the Boolean travels back as a byte in the
     * ByteByReference, not as a buffer.
     */
    internal object `isSensorAvailable` : UniffiCallbackInterfaceSensorPlatformMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `kindCode`: Int,
            `uniffiOutReturn`: ByteByReference,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup runs before the try block, so only failures from the call or from writing
            // the result reach the status.
            val uniffiObj = FfiConverterTypeSensorPlatform.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`isSensorAvailable`(
                        FfiConverterUInt.lift(`kindCode`),
                    )
                }
            // Runs only after makeCall returns; if the call throws, the out byte is left as Rust
            // supplied it.
            val writeReturn = { e: Boolean -> `uniffiOutReturn`.setValue(FfiConverterBoolean.lower(e)) }

            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Falls back to an empty message when formatting the trace itself throws, so the
                // status is still filled.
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

    /**
     * The kind code and the sampling period both arrive as Int and are lifted as unsigned; as in
     * isSensorAvailable, the Boolean result is written back as a byte.
     */
    internal object `registerSensor` : UniffiCallbackInterfaceSensorPlatformMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `kindCode`: Int,
            `samplingPeriodUs`: Int,
            `uniffiOutReturn`: ByteByReference,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeSensorPlatform.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`registerSensor`(
                        FfiConverterUInt.lift(`kindCode`),
                        FfiConverterUInt.lift(`samplingPeriodUs`),
                    )
                }
            val writeReturn = { e: Boolean -> `uniffiOutReturn`.setValue(FfiConverterBoolean.lower(e)) }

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

    /**
     * Returns Unit, so nothing is written to the out pointer; only a thrown Exception changes the
     * status.
     */
    internal object `unregisterSensor` : UniffiCallbackInterfaceSensorPlatformMethod2 {
        override fun callback(
            `uniffiHandle`: Long,
            `kindCode`: Int,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeSensorPlatform.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`unregisterSensor`(
                        FfiConverterUInt.lift(`kindCode`),
                    )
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

    internal object `latestSensorSample` : UniffiCallbackInterfaceSensorPlatformMethod3 {
        override fun callback(
            `uniffiHandle`: Long,
            `kindCode`: Int,
            `uniffiOutReturn`: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeSensorPlatform.handleMap.get(uniffiHandle)
            val makeCall =
                {
                    uniffiObj.`latestSensorSample`(
                        FfiConverterUInt.lift(`kindCode`),
                    )
                }
            // The sample is optional, and the optional converter also encodes a null result into
            // the buffer, so Rust can tell "no sample" apart from a failure, which arrives as code
            // 2 instead.
            val writeReturn = { e: ImuSensorSample? -> `uniffiOutReturn`.setValue(FfiConverterOptionalTypeImuSensorSample.lower(e)) }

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
            // Drops the map entry for a handle Rust no longer uses; later calls with that handle
            // cannot find this object.
            FfiConverterTypeSensorPlatform.handleMap.remove(handle)
        }
    }

    internal object `uniffiClone` : UniffiCallbackInterfaceClone {
        @Throws(InternalException::class)
        override fun callback(handle: Long): Long {
            // Gives Rust a second handle to the same object through handleMap.clone; the
            // annotation declares InternalException for this path.
            return FfiConverterTypeSensorPlatform.handleMap.clone(handle)
        }
    }

    /**
     * The arguments are positional: free and clone come first, then the four methods in the order
     * their Method0 to Method3 interfaces number them.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceSensorPlatform.UniffiByValue(
            `uniffiFree`,
            `uniffiClone`,
            `isSensorAvailable`,
            `registerSensor`,
            `unregisterSensor`,
            `latestSensorSample`,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_navi_fn_init_callback_vtable_sensorplatform(vtable)
    }
}
