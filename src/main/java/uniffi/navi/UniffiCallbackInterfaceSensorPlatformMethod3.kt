/*
 * JNA callback taking a handle and an Int kind code, writing its result into a RustBuffer.
 */
package uniffi.navi

import com.sun.jna.Callback

internal interface UniffiCallbackInterfaceSensorPlatformMethod3 : Callback {
    public fun callback(`uniffiHandle`: Long,`kindCode`: Int,`uniffiOutReturn`: RustBuffer,uniffiCallStatus: UniffiRustCallStatus,
    )
}
