/*
 * JNA callback that native code invokes with a data handle and a poll-result byte.
 */
package uniffi.navi

import com.sun.jna.Callback

internal fun interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(data: Long, pollResult: Byte)
}
