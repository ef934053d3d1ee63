package no.welmevex.app

import uniffi.navi.downloadProgressClear

/** Clears the last download's progress snapshot before a new download starts, unless one is running. */
object DownloadProgressClear {
    fun clearIfIdle() {
        if (!MwmMapDownloader.isRunning() && !RegionDownloadBackground.isRunning()) runCatching { downloadProgressClear() }
    }
}
