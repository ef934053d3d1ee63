/*
 * Sends command bodies to a radio over an RFCOMM control socket as framed request/response
 * exchanges. A daemon reader thread pushes incoming bytes into a shared queue. transact()
 * serialises callers, wraps each body in a four-byte header, clears stale input and collects
 * queued chunks until one whole frame parses. Timeouts and errors force a reconnect, and the
 * recorded notification types are handed back to the socket factory after each one.
 */
package no.welmevex.app.cat

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

class BenshiRfcommTransport(
    private val socketFactory: BenshiSocketFactory,
    private val commandTimeoutMs: Long = 800L,
    private val maxRetries: Int = 2,
) : Closeable {
    @Volatile private var socket: BenshiSocket? = null
    private val running = AtomicBoolean(false)
    /**
     * Chunks from the reader thread wait here until readRaw or awaitGaiaFrame consumes them, so
     * all readers share this one queue.
     */
    private val rxChunks = LinkedBlockingQueue<ByteArray>()
    /**
     * Set only by the reader of the current socket, so readRaw can tell a closed link from a quiet
     * one.
     */
    @Volatile private var rxEnded = false
    /**
     * Lets only one transact run at a time, so responses cannot be matched to the wrong request.
     */
    private val queueLock = Any()
    private var readerThread: Thread? = null
    private val notificationTypes = mutableListOf<Byte>()

    /**
     * Returns early if already running; otherwise it opens a socket, resets the queue and end
     * flag, and starts a new reader bound to that socket.
     */
    @Throws(IOException::class)
    fun connect() {
        if (running.get() && socket != null) return
        val newSocket = socketFactory.openControlSocket()
        socket = newSocket
        rxChunks.clear()
        rxEnded = false
        running.set(true)
        readerThread = thread(name = "benshi-rfcomm-rx", isDaemon = true) {
            val buf = ByteArray(4096)
            try {
                while (running.get()) {
                    val read = newSocket.input.read(buf)
                    if (read < 0) break
                    // Copies the bytes because buf is reused on the next read.
                    if (read > 0) rxChunks.put(buf.copyOf(read))
                }
            } catch (_: Exception) {
                // reader ends on disconnect; caller reconnects as needed
            } finally {
                // The identity check stops a reader from an older socket from flagging the
                // replacement connection as ended.
                if (socket === newSocket) rxEnded = true
            }
        }
    }

    fun writeRaw(bytes: ByteArray) {
        val s = socket ?: throw IOException("benshi RFCOMM not connected")
        s.output.write(bytes)
        s.output.flush()
    }

    fun readRaw(timeoutMs: Long): ByteArray {
        if (socket == null) throw IOException("benshi RFCOMM not connected")
        // An empty poll throws only if the reader has ended; otherwise it returns an empty array
        // to mean nothing arrived within timeoutMs.
        val first = rxChunks.poll(timeoutMs, TimeUnit.MILLISECONDS)
            ?: if (rxEnded) throw IOException("benshi RFCOMM closed by radio")
            else return ByteArray(0)
        val out = ByteArrayOutputStream(first.size)
        out.write(first)
        while (true) {
            val more = rxChunks.poll() ?: break
            out.write(more)
        }
        return out.toByteArray()
    }

    fun transact(body: ByteArray): ByteArray {
        // Makes up to maxRetries + 1 attempts (three with the default of 2), with a reconnect
        // after each failure and a 50 ms pause between attempts.
        synchronized(queueLock) {
            var attempt = 0
            var lastError: Exception? = null
            while (attempt <= maxRetries) {
                try {
                    ensureConnected()
                    val frame = gaiaEncode(body)
                    // Drops any unread input so leftover bytes are not parsed as this command's
                    // reply.
                    rxChunks.clear()
                    writeRaw(frame)
                    val response = awaitGaiaFrame(commandTimeoutMs)
                    if (response != null) return response
                    lastError = IOException("benshi RFCOMM timeout after ${commandTimeoutMs}ms")
                    reconnect()
                } catch (ex: Exception) {
                    lastError = ex
                    try {
                        reconnect()
                    } catch (_: Exception) {
                        // next attempt reconnects through ensureConnected
                    }
                }
                attempt++
                if (attempt <= maxRetries) Thread.sleep(50)
            }
            // Reports the cause of the final failed attempt.
            throw lastError ?: IOException("benshi RFCOMM failed")
        }
    }

    fun noteNotificationRegistration(type: Byte) {
        synchronized(notificationTypes) {
            if (type !in notificationTypes) notificationTypes.add(type)
        }
    }

    /**
     * Replays every noted notification type to the factory so registrations can be restored on the
     * new socket.
     */
    @Throws(IOException::class)
    fun reconnect() {
        closeSocketOnly()
        connect()
        socketFactory.onReconnected(synchronized(notificationTypes) { notificationTypes.toList() })
    }

    @Throws(IOException::class)
    private fun ensureConnected() {
        if (!running.get() || socket == null) connect()
    }

    @Throws(InterruptedException::class)
    private fun awaitGaiaFrame(timeoutMs: Long): ByteArray? {
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        val acc = ArrayList<Byte>()
        while (true) {
            val remainingNs = deadline - System.nanoTime()
            if (remainingNs <= 0L) return null
            // Each wait uses only the time left before the deadline, so the whole frame must
            // arrive within timeoutMs.
            val chunk = rxChunks.poll(remainingNs, TimeUnit.NANOSECONDS) ?: return null
            chunk.forEach { acc.add(it) }
            tryExtractGaia(acc)?.let { return it }
        }
    }

    override fun close() {
        running.set(false)
        closeSocketOnly()
        readerThread = null
    }

    private fun closeSocketOnly() {
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        socket = null
        running.set(false)
    }

    companion object {
        private const val GAIA_SOF_BYTE: Byte = 0xFF.toByte()
        private const val GAIA_VER: Byte = 0x01.toByte()

        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        val AUDIO_RFCOMM_UUID_DO_NOT_OPEN: UUID =
            UUID.fromString("39144315-32FA-40DB-85ED-FBFEBA2D86E6")

        /**
         * For a 6-byte body, payloadLen is 2 and the frame is FF 01 00 02 followed by the 6 body
         * bytes, 10 bytes in all.
         */
        fun gaiaEncode(body: ByteArray): ByteArray {
            require(body.size >= 4) { "command body too short" }
            val payloadLen = body.size - 4
            require(payloadLen <= 0xFF) { "payload too long for GAIA len byte" }
            val frame = ByteArray(body.size + 4)
            frame[0] = 0xFF.toByte()
            frame[1] = 0x01
            frame[2] = 0x00
            frame[3] = payloadLen.toByte()
            System.arraycopy(body, 0, frame, 4, body.size)
            return frame
        }

        /**
         * Consumes one frame from the front of acc and leaves any following bytes in place for the
         * next call.
         */
        fun tryExtractGaia(acc: ArrayList<Byte>): ByteArray? {
            if (acc.size < 8) return null

            // Resync on the SOF/version marker, dropping any leading garbage.
            var start = -1
            for (i in 0 until acc.size - 1) {
                if (acc[i] == GAIA_SOF_BYTE && acc[i + 1] == GAIA_VER) {
                    start = i
                    break
                }
            }
            // With no marker pair found, the whole buffer is discarded.
            if (start < 0) {
                acc.clear()
                return null
            }
            repeat(start) { acc.removeAt(0) }
            if (acc.size < 8) return null

            val channelPresent = (acc[2].toInt() and 0x01) != 0
            val payloadLen = acc[3].toInt() and 0xFF
            // For payloadLen 2 with bit 0 of the flags byte set, frameLen is 4 + 2 + 4 + 1 = 11.
            val frameLen = 4 + payloadLen + 4 + (if (channelPresent) 1 else 0)
            if (acc.size < frameLen) return null

            val bodyLen = 4 + payloadLen
            // The body is the four header bytes after the marker plus the payload, so any trailing
            // optional byte is dropped.
            val body = ByteArray(bodyLen) { acc[it + 4] }

            repeat(frameLen) { acc.removeAt(0) }
            return body
        }
    }
}
