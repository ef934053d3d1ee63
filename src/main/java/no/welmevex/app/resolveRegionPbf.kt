package no.welmevex.app

import java.io.File

/** The most recently written region extract under the data dir's packs, or null when there is none. */
fun resolveRegionPbf(dataDir: File): File? =
    File(dataDir, PackRegionAvailability.PACKS_DIR).walkTopDown()
        .filter { it.isFile && it.name.endsWith(PackRegionAvailability.PBF_SUFFIX) }
        .maxByOrNull { it.lastModified() }
