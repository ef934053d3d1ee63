/*
 * JNA callback receiving callback data and a by-value RustBuffer result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultRustBuffer.UniffiByValue,)
}
