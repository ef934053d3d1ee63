/*
 * JNA callback receiving callback data and a by-value F64 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteF64 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultF64.UniffiByValue,)
}
