/*
 * Exercises MWM map installs, storage deletes and long-trip installs against a local server. The
 * server serves a release folder built on disk by served(). Each test starts the map engine and
 * stops the pack-dir watcher first, and closeMwmSession tears the engine's session down
 * afterwards. State changes are posted to the main looper, so awaitMain idles that looper on each
 * poll before it checks. One test swaps in its own HttpServer on the same port to stall a download
 * partway and cancel it.
 */
package no.welmevex.app

import android.content.Context
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.DownloadCatalogs
import stubs.server.StubServer
import uniffi.navi.comapsSessionOpen

/** MWM maps: the maps section's install (progress, cancel), the storage screen's deletes, long-trip packs. */
@RunWith(RobolectricTestRunner::class)
class MwmMapsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The leaf directory of release 240601 in the app's data dir, where the installed .mwm files
     * end up.
     */
    private val release: File get() = File(NaviAppData.resolve(context), "mwm/releases/240601/leaves")

    /** The app's start loads the map engine; each test's files dir is its own. */
    @Before
    fun start() {
        LongTripPackStorage.stopWatching()
        // Must run before any download or storage call in the tests.
        MwmClientBootstrap.ensureInitialized()
    }

    /** The maps installed here end with the test, as in a new app process: the engine's session closes. */
    @After
    fun closeSession() = closeMwmSession(context)

    /** Serves release 240601 with region europe_norway holding [leaves] (the Nordby map each) and its World.mwm. */
    private fun served(vararg leaves: String): File {
        val root = tmp.newFolder("served")
        // The region folder is europe_norway and each leaf is written as "<leaf>.mwm"; the sidecar
        // and World.mwm are written whatever leaves are given.
        val region = File(root, "mwm/240601/europe_norway").apply { mkdirs() }
        leaves.forEach { File(region, "$it.mwm").writeText(NORDBY_MAP) }
        File(region, "Norway_Oslo.navi-sidecar.v1.zst").writeText("sidecar")
        File(root, "mwm/240601/World.mwm").writeText(NORDBY_MAP)
        return root
    }

    /**
     * Idles the main looper on each poll, so that work posted there lands before the condition is
     * read.
     */
    private fun awaitMain(what: String, condition: () -> Boolean) =
        awaitTrue(what) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun mapsSectionInstallsAListedRegionAndACancelledInstallLeavesNoLeaf() {
        val root = served("Norway_Oslo")
        val server = StubServer(root).start()
        var done: Boolean? = null
        try {
            MwmMapDownloader.loadRegions(context)
            awaitMain("regions") { MwmMapDownloader.state.regions.isNotEmpty() }
            val region = MwmMapDownloader.state.regions.single { it.id.contains("norway", ignoreCase = true) }
            // Turns the listed region into the leaf ids to fetch, which for this served tree is
            // Norway_Oslo alone.
            val ids = MwmMapDownloader.leafIdsForRegionInstall(region.id, region.leafIds)
            MwmMapDownloader.install(context, ids, MwmMapDownloader.regionDisplayLabel(region.id),
                LongTripMwmSupport.bakeIdToGeofabrikPath(region.id)) { done = it }
            awaitMain("install") { done != null }
        } finally {
            server.stop()
        }
        val installed = MwmMapDownloader.state
        // The downloader's message is used as the failure text.
        assertTrue(installed.message, done == true && installed.ok == true)
        // Expects release 240601, exactly one installed leaf, one sidecar and 100 percent.
        assertEquals(listOf("240601", "Norway_Oslo", 1, 100), listOf(installed.version, installed.installedLeaves.single(),
            installed.sidecars, installed.percent))
        assertTrue(ComapsSessionBootstrap.isOpen())

        // The next leaf's first half arrives, then the server waits until the install is cancelled.
        File(root, "mwm/240601/europe_norway/Norway_Bergen.mwm").writeText(NORDBY_MAP)
        val gate = CountDownLatch(1)
        // Binds the port that StubServer reads from the environment, which is free again because
        // the first server stopped above.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", StubServer.portFromEnv()), 0).apply {
            createContext("/") { ex ->
                val body = if (ex.requestURI.path == "/mwm/catalog.json") DownloadCatalogs.mwmCatalog(root).toString().toByteArray()
                else File(root, ex.requestURI.path).readBytes()
                ex.sendResponseHeaders(200, body.size.toLong())
                // Sends only the first half of the declared length, then flushes so that the
                // client can report progress.
                ex.responseBody.write(body, 0, body.size / 2)
                ex.responseBody.flush()
                // Only .mwm requests block, for at most 10 s; the catalog finishes at once.
                if (ex.requestURI.path.endsWith(".mwm")) gate.await(10, TimeUnit.SECONDS)
                ex.responseBody.write(body, body.size / 2, body.size - body.size / 2)
                ex.close()
            }
            start()
        }
        done = null
        try {
            MwmMapDownloader.install(context, listOf("Norway_Bergen"), "Bergen", "europe/norway") { done = it }
            val size = NORDBY_MAP.toByteArray().size
            // The percent is computed with integer division: with a 1,000-byte file, 500 × 100 /
            // 1000 gives 50; with 1,001 bytes, 500 × 100 / 1001 gives 49.
            awaitTrue("progress") { MwmMapDownloader.uiLine() == "Downloading Norway Bergen (1/1) ${size / 2 * 100 / size}%" }
            // The cancel comes before the gate opens, so the install sees it while the download is
            // still incomplete.
            MwmMapDownloader.cancel()
            gate.countDown()
            awaitMain("cancelled") { done != null }
        } finally {
            // Opens the gate again in case an assertion failed above, so that the handler thread
            // does not wait out its 10 s.
            gate.countDown()
            slow.stop(0)
        }
        assertEquals(false to "cancelled", MwmMapDownloader.state.ok to MwmMapDownloader.state.message)
        // The cancelled Bergen download leaves no file, so only the earlier Oslo leaf remains.
        assertEquals(listOf("Norway_Oslo.mwm"), release.list()!!.toList())
    }

    @Test
    fun storageSummaryListsLeavesAndOldReleasesAndDeletesThem() {
        val server = StubServer(served("Norway_Oslo", "Norway_Bergen")).start()
        try {
            var installed = false
            // Runs the blocking install on its own thread and joins it, keeping it off the main
            // looper.
            thread { installed = MwmMapDownloader.installBlocking(context, listOf("Norway_Oslo", "Norway_Bergen"), "Norway", "europe/norway") }.join()
            assertTrue(installed)
            val old = File(NaviAppData.resolve(context), "mwm/releases/240501/leaves/Norway_Oslo.mwm")
            old.parentFile!!.mkdirs()
            // "old release" is 11 bytes, which becomes otherReleaseBytes below.
            old.writeText("old release")
            MwmStorage.refresh(context, network = true)
            awaitMain("summary") { !MwmStorage.state.loading }
            val summary = MwmStorage.state
            assertEquals(summary.message, "240601", summary.version)
            // The leaf ids come back sorted by name across the groups.
            assertEquals(listOf("Norway_Bergen", "Norway_Oslo"), summary.groups.flatMap { it.leaves }.map { it.id })
            assertEquals(11L, summary.otherReleaseBytes)
            // The served release is the installed one, and the summary reports no update.
            assertEquals(false, summary.update?.available)

            MwmStorage.deleteLeaf(context, "Norway_Bergen")
            awaitMain("leaf deleted") { MwmStorage.state.leafCount == 1 && !MwmStorage.state.loading }
            assertEquals(listOf("Norway_Oslo.mwm"), release.list()!!.toList())
            MwmStorage.deleteOldReleases(context)
            awaitMain("old releases deleted") { MwmStorage.state.otherReleaseBytes == 0L && !MwmStorage.state.loading }
            // The whole 240501 release directory is gone, not only its leaves folder.
            assertFalse(old.parentFile!!.parentFile!!.exists())
            // The downloader's own installed list also follows the storage delete.
            awaitMain("installed list") { MwmMapDownloader.state.installedLeaves == listOf("Norway_Oslo") }
        } finally {
            server.stop()
        }
    }

    @Test
    fun longTripFindsTheServedRegionAlongTheTripAndInstallsItsMaps() {
        // Serves a Sweden_Stockholm leaf as well, which must not be installed.
        val root = served("Norway_Oslo", "Sweden_Stockholm")
        File(root, "europe").mkdirs()
        File(root, "europe/norway-latest.osm.pbf").writeText(NORDBY_MAP)
        val server = StubServer(root).start()
        try {
            // A route whose only point is at 59.3, 18.0 finds no region.
            assertEquals("Long trip: no map region found along the route.", enableLongTrip(context, listOf(59.3 to 18.0)))
            assertEquals("Long trip: preparing 1 regions: Norway", enableLongTrip(context, listOf(60.0 to 10.0, 60.01 to 10.04)))
            // Polls the coordinator's plan until the region's state is Installed.
            awaitTrue("installed") {
                LongTripCoordinator.currentPlan()?.states == mapOf("europe/norway" to LongTripCoordinator.State.Installed)
            }
            // Only the Norway_Oslo leaf is installed, not Sweden_Stockholm.
            assertEquals(listOf("Norway_Oslo.mwm"), release.list()!!.toList())
            assertTrue(runBlocking { reconcileLongTripMwmReady(context) })
        } finally {
            // Clears the coordinator's private plan reference by reflection, so that no trip
            // carries over into later tests.
            server.stop()
            // The trip ends with the test (the app has no call that ends one).
            val plan = LongTripCoordinator.javaClass.getDeclaredField("plan").apply { isAccessible = true }
            (plan.get(LongTripCoordinator) as AtomicReference<*>).set(null)
        }
    }
}

/**
 * Closes the map engine's session that a test's installed maps opened, as a new app process starts
 * without one, so the tests after it in this JVM plan routes on their own region files. The maps go
 * first, so that a reopen the app still has under way finds none.
 */
fun closeMwmSession(context: Context) {
    File(MwmDataDir.resolve(context), "mwm").deleteRecursively()
    // The engine session is opened before the empty-directory open below replaces it.
    ComapsSessionBootstrap.ensureOpen(context, true)
    val empty = Files.createTempDirectory("no-maps").toString()
    comapsSessionOpen(empty, empty, null, false)
    // Resets the bootstrap's private openKey to null by reflection, after the empty session has
    // replaced the one opened above.
    ComapsSessionBootstrap.javaClass.getDeclaredField("openKey").apply { isAccessible = true }.set(ComapsSessionBootstrap, null)
}
