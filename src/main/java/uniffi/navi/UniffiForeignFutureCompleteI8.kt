/*
 * JNA callback receiving callback data and a by-value I8 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteI8 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultI8.UniffiByValue,)
}
