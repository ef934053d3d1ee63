package no.welmevex.app.cat

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Opens the radio's RFCOMM control channel on a bonded [device]: the Serial Port Profile
 * service, never the audio channel. The caller has checked BLUETOOTH_CONNECT first
 * ([BenshiBluetooth.bondedDevice]).
 */
class BluetoothBenshiSocketFactory(private val device: BluetoothDevice) : BenshiSocketFactory {
    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    override fun openControlSocket(): BenshiSocket {
        val socket = device.createRfcommSocketToServiceRecord(BenshiRfcommTransport.SPP_UUID)
        try {
            socket.connect()
        } catch (e: IOException) {
            runCatching { socket.close() }
            throw e
        }
        return RfcommSocket(socket)
    }

    /** A connected [BluetoothSocket] as the transport sees it. */
    private class RfcommSocket(private val socket: BluetoothSocket) : BenshiSocket {
        override val input: InputStream = socket.inputStream
        override val output: OutputStream = socket.outputStream

        override fun close() = socket.close()
    }
}
