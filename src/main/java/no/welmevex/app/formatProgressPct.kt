package no.welmevex.app

import android.content.Context
import android.text.format.Formatter

/** "<prefix> 42%" when the total is known, else "<prefix> 12 MB" (bytes so far). */
fun formatProgressPct(context: Context, bytesReceived: ULong, totalBytes: ULong?, prefix: String): String {
    val total = totalBytes?.takeIf { it > 0uL }
        ?: return "$prefix ${Formatter.formatShortFileSize(context, bytesReceived.toLong())}"
    val pct = (bytesReceived.toDouble() * 100.0 / total.toDouble()).toInt().coerceIn(0, 100)
    return "$prefix $pct%"
}
