/*
 * JNA callback that returns a new Long handle for a given one.
 */
package uniffi.navi

import com.sun.jna.Callback

public interface UniffiCallbackInterfaceClone : Callback {
    @Throws(InternalException::class)
    public fun callback(`handle`: Long,): Long
}
