/*
 * JNA callback taking a handle, a kind code and a sampling period as Ints, with one byte out plus
 * a status.
 */
package uniffi.navi

import com.sun.jna.Callback
import com.sun.jna.ptr.ByteByReference

internal interface UniffiCallbackInterfaceSensorPlatformMethod1 : Callback {
    public fun callback(`uniffiHandle`: Long,`kindCode`: Int,`samplingPeriodUs`: Int,`uniffiOutReturn`: ByteByReference,uniffiCallStatus: UniffiRustCallStatus,
    )
}
