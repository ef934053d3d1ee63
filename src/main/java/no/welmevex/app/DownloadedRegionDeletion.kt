package no.welmevex.app

import android.content.Context

import java.io.File

/** Deletes one downloaded region at [deletePath] under [dataDir]. */
internal fun deleteDownloadedRegion(
    context: Context,
    dataDir: File,
    deletePath: String,
): DownloadedRegionDelete.Result =
    DownloadedRegionDelete.delete(context, dataDir, deletePath)
