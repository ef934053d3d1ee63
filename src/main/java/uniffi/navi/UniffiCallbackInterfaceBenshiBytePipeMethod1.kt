/*
 * JNA callback taking a handle and an Int timeout, returning through a RustBuffer and a status.
 */
package uniffi.navi

import com.sun.jna.Callback

internal interface UniffiCallbackInterfaceBenshiBytePipeMethod1 : Callback {
    public fun callback(`uniffiHandle`: Long,`timeoutMs`: Int,`uniffiOutReturn`: RustBuffer,uniffiCallStatus: UniffiRustCallStatus,
    )
}
