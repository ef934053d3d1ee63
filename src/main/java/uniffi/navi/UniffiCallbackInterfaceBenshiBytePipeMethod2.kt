/*
 * JNA callback taking just a handle, with output going through a pointer and a call status.
 */
package uniffi.navi

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceBenshiBytePipeMethod2 : Callback {
    public fun callback(`uniffiHandle`: Long,`uniffiOutReturn`: Pointer,uniffiCallStatus: UniffiRustCallStatus,
    )
}
