/*
 * JNA callback receiving callback data and a by-value void result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultVoid.UniffiByValue,)
}
