/*
 * Runs the post-download steps for a region: the basemap download, then the local place index
 * build. A failed basemap is only logged and does not stop the index build. Only a successful
 * index marks the region ready and usable.
 */
package no.welmevex.app

import android.content.Context
import android.os.Process
import android.util.Log

import java.io.File

/** Downloads the basemap and builds the local place index for [rid]. */
internal fun RegionDownloadBackground.handOffBasemapAndPlaceIndex(
    rid: String,
    dataDir: File,
    context: Context,
    packDir: File,
    filename: String,
) {
    runCatching { Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND) }
    val basemapOk =
        runCatching { downloadBasemapPmtiles(context, dataDir, rid) }.getOrDefault(false)
    if (!basemapOk) Log.w("RegionDownloadBg", "background basemap failed for $rid")

    // getOrDefault(false) treats a thrown exception the same as a false result.
    val placeIndexOk = runCatching { runPlaceIndexLocal(dataDir, packDir, filename, rid) }.getOrDefault(false)
    if (placeIndexOk) {
        PlaceIndexReady.markReady(dataDir, rid)
        markUsable(rid)
        Log.i("RegionDownloadBg", "background place index ready for $rid")
    } else {
        Log.w("RegionDownloadBg", "background place index failed for $rid")
    }
}
