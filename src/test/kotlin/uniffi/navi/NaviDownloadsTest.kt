/*
 * Runs the library's MWM and PMTiles downloads against a StubServer serving a temporary folder
 * laid out as a release, then checks the results, installed files and progress left in a second
 * temporary data folder. The server is stopped in finally, so a failing assertion does not leave
 * it running.
 */
package uniffi.navi

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.server.StubServer

/** The library's downloads against stubs/server: MWM leaves from the served release, PMTiles jobs. */
class NaviDownloadsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Served as the content of each map file, so installed copies can be compared by text.
     */
    private val osm = "<osm version=\"0.6\"><node id=\"1\" lat=\"59.9\" lon=\"10.7\"/><node id=\"2\" lat=\"60.1\" lon=\"10.9\"/></osm>"

    @Test
    fun leavesInstallFromTheServedReleaseAndAMissingArchiveFailsWithoutAFile() {
        val served = tmp.newFolder("served")
        // The served tree holds release 240501 with one region leaf, its sidecar and World.mwm.
        val region = File(served, "mwm/240501/europe_norway").apply { mkdirs() }
        File(region, "Norway_Oslo.mwm").writeText(osm)
        File(region, "Norway_Oslo.navi-sidecar.v1.zst").writeText("sidecar")
        File(served, "mwm/240501/World.mwm").writeText(osm)
        val data = tmp.newFolder("data").absolutePath
        val server = StubServer(served).start()
        try {
            // The test relies on this default base URL reaching the stub server started above.
            val base = defaultPackServerBaseUrl()
            val list = mwmListRegions(base, data)
            assertTrue(list.error, list.ok)
            assertEquals("240501" to listOf("Norway_Oslo"), list.version to list.regions.single().leafIds)
            val done = mwmInstallLeaves(data, base, listOf("Norway_Oslo"))
            assertTrue(done.error, done.ok && done.activatedNewRelease)
            // One leaf downloaded and one sidecar installed.
            assertEquals(listOf(1u, 1u), listOf(done.downloadedLeaves, done.sidecarsInstalled))
            assertEquals(osm, File(data, "mwm/releases/240501/leaves/Norway_Oslo.mwm").readText())
            assertEquals(FfiMwmInstalled("240501", listOf("Norway_Oslo"), 1u), mwmInstalled(data))
            assertEquals(100u, downloadProgressSnapshot().percent)

            // No archive is served for europe/sweden, so the job fails with a 404 and leaves
            // neither the file nor its .part behind.
            val missing = pmtilesRunJob(data, pmtilesQueueRegion(data, "europe/sweden", null).id)
            assertTrue(missing.status, missing.status.startsWith("failed: HTTP 404"))
            assertFalse(File(missing.localPath).exists() || File(missing.localPath + ".part").exists())
            File(served, "pmtiles").mkdirs()
            File(served, "pmtiles/europe-norway.pmtiles").writeText(osm)
            // Once the Norway archive is served, the same kind of job completes and the file holds
            // the served text.
            val job = pmtilesRunJob(data, pmtilesQueueRegion(data, "europe/norway", null).id)
            assertEquals("completed", job.status)
            assertEquals(osm, File(job.localPath).readText())
            assertEquals(listOf(59.9, 10.9), listOf(job.minLat, job.maxLon))
        } finally {
            server.stop()
        }
    }
}
