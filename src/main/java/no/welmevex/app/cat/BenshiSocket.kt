package no.welmevex.app.cat

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** RFCOMM socket contract used by Benshi transport logic. */
interface BenshiSocket : Closeable {
    /**
     * The transport's reader thread queues bytes read from this stream.
     */
    val input: InputStream
    val output: OutputStream
}
