/*
 * Runs the native OSM update check on the data directory's absolute path.
 */
package no.welmevex.app

import java.io.File

internal suspend fun checkOsmUpdatesRaw(dataDir: File): String =
    uniffi.navi.checkOsmUpdates(dataDir.absolutePath)
