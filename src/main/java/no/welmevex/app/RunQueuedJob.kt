/*
 * Runs a queued PMTiles job by id against dataDir's absolute path.
 */
package no.welmevex.app

import java.io.File
import uniffi.navi.FfiPmtilesJob
import uniffi.navi.pmtilesRunJob

fun runQueuedJob(dataDir: File, job: FfiPmtilesJob): FfiPmtilesJob =
    pmtilesRunJob(dataDir.getAbsolutePath(), job.id)
