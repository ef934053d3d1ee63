package no.welmevex.app.cat

import java.io.IOException
import uniffi.navi.BenshiBytePipe
import uniffi.navi.BenshiPipeException

/** A [BenshiBytePipe] over a connected [BenshiRfcommTransport].
 *  Stateless bridge: the transport owns the socket; this forwards its raw
 *  I/O onto the interface and folds its [IOException]s into the FFI's
 *  [BenshiPipeException]. */
class BenshiRfcommPipe(private val transport: BenshiRfcommTransport) : BenshiBytePipe {

    override fun writeBytes(bytes: ByteArray) {
        try {
            transport.writeRaw(bytes)
        } catch (e: IOException) {
            // The FFI side only sees BenshiPipeException, so the IOException is rethrown as one,
            // with a fixed message when it has none.
            throw BenshiPipeException.Io(e.message ?: "RFCOMM write failed")
        }
    }

    override fun readBytes(timeoutMs: UInt): ByteArray =
        try {
            // Widening the UInt to Long keeps large timeouts from turning negative.
            transport.readRaw(timeoutMs.toLong())
        } catch (e: IOException) {
            throw BenshiPipeException.Io(e.message ?: "RFCOMM read failed")
        }

    override fun shutdown() {
        transport.close()
    }
}
