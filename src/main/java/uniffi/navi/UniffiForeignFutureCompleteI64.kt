/*
 * JNA callback receiving callback data and a by-value I64 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultI64.UniffiByValue,)
}
