/*
 * JNA callback that receives a single Long handle and returns nothing.
 */
package uniffi.navi

internal interface UniffiForeignFutureDroppedCallback : com.sun.jna.Callback {
    fun callback(handle: Long,)
}
