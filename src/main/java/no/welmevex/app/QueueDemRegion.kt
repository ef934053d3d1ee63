package no.welmevex.app

import java.io.File
import uniffi.navi.FfiPmtilesJob
import uniffi.navi.pmtilesQueueDemRegion

// Queues a DEM region job for the given path.
fun queueDemRegion(dataDir: File, path: String): FfiPmtilesJob =
    pmtilesQueueDemRegion(dataDir.getAbsolutePath(), path)
