/*
 * JNA callback receiving callback data and a by-value U16 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteU16 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultU16.UniffiByValue,)
}
