/*
 * JNA callback receiving callback data and a by-value Float result struct.
 */
package uniffi.navi

internal interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    fun callback(callbackData: Long,result: UniffiForeignFutureResultF32.UniffiByValue,)
}
