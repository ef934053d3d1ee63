package no.welmevex.app

import java.io.File

/** Whether there is anything to index, and which extract an automatic place-index build uses. */
object OfflineIndexGate {
    fun hasMaterialToIndex(dataDir: File): Boolean = resolveRegionPbf(dataDir) != null

    fun isIndexablePbf(pbf: File): Boolean =
        pbf.isFile && pbf.length() > 0L && pbf.name.endsWith(PackRegionAvailability.PBF_SUFFIX)

    fun resolveAutoIndexPbf(dataDir: File, region: String): File? = PackRegionAvailability.resolvePbfForRegion(dataDir, region)
}
