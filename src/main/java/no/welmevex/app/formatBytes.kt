package no.welmevex.app

import java.util.Locale

/** Formats a byte count with decimal (SI) units: GB, MB, kB or B. */
fun formatBytes(bytes: Long): String =
    when {
        bytes >= 1_000_000_000L -> String.format(Locale.US, "%.2f GB", bytes / 1_000_000_000.0)
        // Rounding can print a value just under the next unit, e.g. 999_999_999 gives "1000 MB".
        bytes >= 1_000_000L -> String.format(Locale.US, "%.0f MB", bytes / 1_000_000.0)
        bytes >= 1_000L -> String.format(Locale.US, "%.0f kB", bytes / 1_000.0)
        else -> "$bytes B"
    }
