/*
 * JNA callback receiving callback data and a by-value I32 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultI32.UniffiByValue,)
}
