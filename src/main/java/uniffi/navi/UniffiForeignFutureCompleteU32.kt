/*
 * JNA callback receiving callback data and a by-value U32 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultU32.UniffiByValue,)
}
