/*
 * JNA callback shape: a handle and a by-value byte buffer in, with the result going through an out
 * pointer and a call status.
 */
package uniffi.navi

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceBenshiBytePipeMethod0 : Callback {
    public fun callback(`uniffiHandle`: Long,`bytes`: RustBuffer.ByValue,`uniffiOutReturn`: Pointer,uniffiCallStatus: UniffiRustCallStatus,
    )
}
