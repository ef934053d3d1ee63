package no.welmevex.app.cat

import java.io.IOException

/**
 * Injected transport factory for RFCOMM control-channel transactions.
 * Audio RFCOMM (UUID [BenshiRfcommTransport.AUDIO_RFCOMM_UUID_DO_NOT_OPEN]) must never be opened.
 */
interface BenshiSocketFactory {
    /**
     * Receives the distinct notification types registered so far; default does nothing.
     */
    fun onReconnected(notificationTypes: List<Byte>) {}

    @Throws(IOException::class)
    fun openControlSocket(): BenshiSocket
}
