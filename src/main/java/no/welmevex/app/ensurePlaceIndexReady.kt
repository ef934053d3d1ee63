/*
 * Makes sure a region's place index is usable. An intact index for that path is just marked ready.
 * Otherwise the index is built from the PBF into the writable database.
 */
package no.welmevex.app

import android.content.Context
import java.io.File
import uniffi.navi.ensurePlaceIndex

fun ensurePlaceIndexReady(
    pathForReady: String?,
    dataDir: File,
    pbf: File,
    context: Context,
) {
    if (pathForReady != null && PlaceIndexIntact.isIntact(dataDir, pathForReady)) {
        PlaceIndexReady.markReady(dataDir, pathForReady)
        return
    }
    val report =
        ensurePlaceIndex(
            pbf.absolutePath,
            placeIndexDbForWrite(context).absolutePath,
            pathForReady,
        )
    // A report without PASS, or a null path, leaves the region unmarked.
    if (report.contains("PASS") && pathForReady != null) {
        PlaceIndexReady.markReady(dataDir, pathForReady)
    }
}
