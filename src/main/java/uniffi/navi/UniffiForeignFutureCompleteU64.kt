/*
 * JNA callback receiving callback data and a by-value U64 result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteU64 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultU64.UniffiByValue,)
}
