/*
 * Streams text to a USB Android Open Accessory as UTF-8 lines, each ended by a newline. attach
 * registers a receiver for accessory attach, detach and permission broadcasts, then opens an
 * accessory that is already plugged in. If permission is missing, the permission request's reply
 * comes back through that same receiver. The receiver, activity intents and writeLines all share
 * three atomic references (accessory, descriptor, stream) and a status line, and close clears
 * every one of them. Call attach before writing, and detach to unregister and release the stream.
 */
package no.welmevex.app

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.ParcelFileDescriptor
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicReference

/**
 * USB **Android Open Accessory** → byte stream via [ParcelFileDescriptor].
 *
 * Framing is **newline-delimited** (one entry per line).
 */
object ClusterUsbExporter {
    /**
     * The permission PendingIntent uses this action and the receiver filters for it. setPackage
     * limits that broadcast to this app.
     */
    private const val ACTION_USB_PERMISSION = "no.welmevex.app.USB_CLUSTER_PERMISSION"

    /**
     * Written by the broadcast receiver and read by writers. close takes each value with
     * getAndSet, so a stream or descriptor is closed at most once.
     */
    private val accessory = AtomicReference<UsbAccessory?>(null)
    private val pfd = AtomicReference<ParcelFileDescriptor?>(null)
    private val out = AtomicReference<FileOutputStream?>(null)
    /**
     * Every transition overwrites this text, so statusLine shows only the latest event.
     */
    private val status = AtomicReference<String>("USB: idle")

    fun statusLine(): String = status.get()

    fun attach(context: Context) {
        val app = context.applicationContext
        val filter =
            IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
                addAction(ACTION_USB_PERMISSION)
            }
        // From Android 13 a dynamically registered receiver must declare whether it is exported.
        // NOT_EXPORTED still receives the system's USB broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            app.registerReceiver(receiver, filter)
        }
        // An accessory connected before attach sends no attach broadcast, so the current list is
        // checked here.
        openFirstAccessory(app)
    }

    /**
     * A cluster plugged in while the app runs comes to the activity as an intent (the manifest's
     * filter for ACTION_USB_ACCESSORY_ATTACHED), not as a broadcast: its accessory is opened as the
     * receiver opens one. Other intents are left alone.
     */
    fun onActivityIntent(context: Context, intent: Intent) {
        if (intent.action == UsbManager.ACTION_USB_ACCESSORY_ATTACHED) receiver.onReceive(context.applicationContext, intent)
    }

    fun detach(context: Context) {
        // Unregistering a receiver that is not registered throws. Swallowing that lets detach
        // always reach close.
        try {
            context.applicationContext.unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
        close()
    }

    /**
     * Returns the number of lines handed to the stream: 0 when the list is empty or nothing is
     * open. If the second of three lines fails, it returns 1 and drops the connection.
     */
    fun writeLines(lines: List<String>): Int {
        if (lines.isEmpty()) return 0
        val f = out.get() ?: return 0
        var n = 0
        try {
            for (line in lines) {
                f.write((line + "\n").toByteArray(StandardCharsets.UTF_8))
                n++
            }
            f.flush()
            status.set("USB: wrote $n line(s)")
        } catch (e: Exception) {
            // close sets the status to idle, so the failure text is set afterwards to stay
            // visible.
            close()
            status.set("USB write failed: ${e.message}")
        }
        return n
    }

    private fun openFirstAccessory(context: Context) {
        val usb = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
        val list = usb.accessoryList ?: return
        if (list.isEmpty()) return
        // Only the first listed accessory is used.
        val acc = list[0]
        requestOrOpen(context, usb, acc)
    }

    private fun requestOrOpen(
        context: Context,
        usb: UsbManager,
        acc: UsbAccessory,
    ) {
        if (usb.hasPermission(acc)) {
            openAccessory(usb, acc)
            return
        }
        // From Android 12 a PendingIntent must declare its mutability. It is mutable here so the
        // system can fill in the accessory and granted extras.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // request.
        val pi =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
                flags,
            )
        status.set("USB: requesting permission")
        usb.requestPermission(acc, pi)
    }

    private fun openAccessory(
        usb: UsbManager,
        acc: UsbAccessory,
    ) {
        // Releases any earlier stream before replacing it. On a failed open everything stays
        // cleared.
        close()
        val fd =
            try {
                usb.openAccessory(acc)
            } catch (e: Exception) {
                status.set("USB open failed: ${e.message}")
                return
            }
        if (fd == null) {
            status.set("USB open failed: null fd")
            return
        }
        accessory.set(acc)
        pfd.set(fd)
        // The stream wraps the descriptor's file without owning it, so close shuts both, the
        // stream first.
        out.set(FileOutputStream(fd.fileDescriptor))
        // Falls back to the manufacturer when the model is null.
        status.set("USB: connected ${acc.model ?: acc.manufacturer}")
    }

    private fun close() {
        try {
            out.getAndSet(null)?.close()
        } catch (_: Exception) {
        }
        try {
            pfd.getAndSet(null)?.close()
        } catch (_: Exception) {
        }
        accessory.set(null)
        status.set("USB: idle")
    }

    private val receiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                val usb = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
                when (intent.action) {
                    UsbManager.ACTION_USB_ACCESSORY_ATTACHED -> {
                        val acc =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY, UsbAccessory::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                            }
                        if (acc != null) {
                            requestOrOpen(context, usb, acc)
                        }
                    }
                    // Closes whatever is open, regardless of which accessory was detached.
                    UsbManager.ACTION_USB_ACCESSORY_DETACHED -> {
                        close()
                    }
                    ACTION_USB_PERMISSION -> {
                        // A missing extra counts as denied.
                        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        val acc =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY, UsbAccessory::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                            }
                        // On denial the current references are left as they are and only the
                        // status changes.
                        if (granted && acc != null) {
                            openAccessory(usb, acc)
                        } else {
                            status.set("USB: permission denied")
                        }
                    }
                }
            }
        }
}
