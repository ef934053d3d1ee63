/*
 * JNA callback taking a handle and an Int kind code, writing a one-byte result plus a call status.
 */
package uniffi.navi

import com.sun.jna.Callback
import com.sun.jna.ptr.ByteByReference

internal interface UniffiCallbackInterfaceSensorPlatformMethod0 : Callback {
    public fun callback(`uniffiHandle`: Long,`kindCode`: Int,`uniffiOutReturn`: ByteByReference,uniffiCallStatus: UniffiRustCallStatus,
    )
}
