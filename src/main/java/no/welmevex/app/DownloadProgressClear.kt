package no.welmevex.app

/** Clears a finished region download's progress line before the next download starts. */
object DownloadProgressClear {
    fun clearIfIdle() {
        if (!MwmMapDownloader.isRunning() && !RegionDownloadBackground.isRunning()) RegionDownloadBackground.lastStatus.set("")
    }
}
