/*
 * JNA callback taking a handle and an Int kind code, with a pointer for output and a status.
 */
package uniffi.navi

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceSensorPlatformMethod2 : Callback {
    public fun callback(`uniffiHandle`: Long,`kindCode`: Int,`uniffiOutReturn`: Pointer,uniffiCallStatus: UniffiRustCallStatus,
    )
}
