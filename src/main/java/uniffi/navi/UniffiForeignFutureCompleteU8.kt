/*
 * JNA callback receiving callback data and a by-value U8 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteU8 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultU8.UniffiByValue,)
}
