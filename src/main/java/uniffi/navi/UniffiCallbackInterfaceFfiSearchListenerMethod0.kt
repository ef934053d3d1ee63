/*
 * JNA callback taking a handle and a by-value batch buffer, returning through an out pointer and a
 * status.
 */
package uniffi.navi

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceFfiSearchListenerMethod0 : Callback {
    public fun callback(`uniffiHandle`: Long,`batch`: RustBuffer.ByValue,`uniffiOutReturn`: Pointer,uniffiCallStatus: UniffiRustCallStatus,
    )
}
