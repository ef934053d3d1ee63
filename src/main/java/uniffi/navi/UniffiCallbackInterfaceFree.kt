/*
 * JNA callback that takes a Long handle and returns nothing.
 */
package uniffi.navi

import com.sun.jna.Callback

public interface UniffiCallbackInterfaceFree : Callback {
    public fun callback(`handle`: Long,)
}
