/*
 * JNA callback receiving callback data and a by-value I16 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultI16.UniffiByValue,)
}
