/*
 * Exercises the map storage code against real files in the test's data dir and against local HTTP
 * servers. It covers region downloads that succeed or fail with 404, and deletion refused while
 * the region is downloading. It also covers a one-time restore of staged tile archives, a terrain
 * DEM download, and the place-index backup and compaction rules. Downloads go through
 * RegionDownloadBackground inside runBlocking and their results are read right after, except in
 * one test that runs a download on a thread to catch it midway. Compaction is driven both through
 * the idle job scheduler after a plan ends and directly with a stub environment that reports
 * little free space.
 */
package no.welmevex.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import stubs.server.StubServer

/** Region downloads, region deletion, restoring staged maps, the terrain DEM and place-index compaction when idle. */
@RunWith(RobolectricTestRunner::class)
class MapStorageRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so the dir is resolved again on each access.
     */
    private val dataDir: File get() = NaviAppData.resolve(context)
    private val region = "europe/norway"
    /**
     * The pbf path that the region's download is expected to write; its parent is passed in as the
     * pack dir.
     */
    private val target: File get() = PackRegionAvailability.pbfFile(dataDir, region)

    /** Each test has its own files dir; the process-wide pack dir is watched until told to stop. */
    @Before
    fun stopWatchingPackDir() = LongTripPackStorage.stopWatching()

    /**
     * Starts the region download with draining on and blocks until the suspending call returns.
     * The outcome is then read from uiLine and from the target file.
     */
    private fun download(url: String) = runBlocking {
        RegionDownloadBackground.ensureStartedWithNetworkState(
            geofabrikPath = region, url = url, filename = target.name,
            startPhase = RegionDownloadBackground.Phase.Download, packDirPath = target.parentFile!!.path,
            startDrain = true, dataDir = dataDir, context = context,
        )
    }

    @Test
    fun regionDownloadFetchesTheExtractAndAMissingOneFails() {
        // The stub server serves the parent of served/europe, so a file at
        // served/europe/norway-latest.osm.pbf answers the Norway URL.
        val served = File(context.cacheDir, "served/europe").apply { mkdirs() }
        val server = StubServer(served.parentFile!!).start()
        try {
            // Nothing is served for atlantis, so this download fails with 404 and writes no file.
            download(GeofabrikDownloadCatalog.pbfUrl("europe/atlantis"))
            assertTrue(RegionDownloadBackground.uiLine(), RegionDownloadBackground.uiLine().contains("HTTP 404"))
            assertFalse(target.exists())
            // Only a tiny OSM header is served; the check is that its bytes land unchanged at the
            // target.
            File(served, "norway-latest.osm.pbf").writeText("<osm version=\"0.6\"/>")
            download(GeofabrikDownloadCatalog.pbfUrl(region))
            assertEquals("<osm version=\"0.6\"/>", target.readText())
            assertFalse(RegionDownloadBackground.isRunning())
        } finally {
            server.stop()
        }
    }

    @Test
    fun regionInUseIsNotDeletedAndAnIdleOneIsWithItsBuiltFiles() {
        // The region has a pbf and a built graph file on disk; their 6 and 5 bytes make the 11
        // bytes freed later.
        target.parentFile!!.mkdirs()
        target.writeText("<osm/>")
        File(target.parentFile, "norway-latest.car.rkyv").writeText("graph")
        val gate = CountDownLatch(1)
        // A local server on a free port holds each request until the latch opens, which keeps the
        // download active while deletion is tried.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> gate.await(10, TimeUnit.SECONDS); ex.sendResponseHeaders(404, -1); ex.close() }
            start()
        }
        // The download runs on its own thread because the helper blocks until the download ends.
        val worker = thread { download("http://127.0.0.1:${slow.address.port}/$region-latest.osm.pbf") }
        try {
            // Spins until the background download reports this region as active, so the delete
            // below sees the region in use.
            while (RegionDownloadBackground.activeRegionPath() != region) Thread.sleep(10)
            val blocked = DownloadedRegionDelete.delete(context, dataDir, region)
            assertFalse(blocked.ok)
            assertTrue(blocked.message, blocked.message.contains("downloading"))
            assertTrue(target.isFile)
        } finally {
            // Opening the latch lets the server answer 404 and end the download before the thread
            // is joined and the server stopped.
            gate.countDown()
            worker.join()
            slow.stop(0)
        }
        // With no download active, the same delete succeeds and removes the built graph along with
        // the pbf.
        val deleted = DownloadedRegionDelete.delete(context, dataDir, region)
        assertTrue(deleted.message, deleted.ok)
        assertEquals(11L, deleted.bytesFreed)
        assertFalse(target.exists())
        // After deletion, the block reason reports that nothing is downloaded when an empty list
        // is passed.
        assertEquals("Nothing downloaded for Norway.", DownloadedRegionDelete.blockReason(region, dataDir, emptyList()))
    }

    @Test
    fun stagedTileArchivesAreRestoredOnceAndReported() = runBlocking {
        val staged = File(dataDir, "staging/europe_norway_ostlandet.pmtiles")
        staged.parentFile!!.mkdirs()
        staged.writeText("tiles")
        val status = mutableStateOf("")
        // Integrity is inspected before the restore and refreshed by it, as the tileArchives
        // assertion shows.
        val integrity = mutableStateOf(OfflineDataIntegrity.inspect(context, dataDir))
        val styleEpoch = mutableIntStateOf(0)
        restoreOstlandetOfflineMaps(context, dataDir, status, integrity, styleEpoch)
        assertTrue(status.value, status.value.startsWith("OK:"))
        assertEquals(listOf("europe_norway_ostlandet"), integrity.value.tileArchives)
        assertEquals(1, styleEpoch.intValue)
        assertFalse(staged.exists())
        restoreOstlandetOfflineMaps(context, dataDir, status, integrity, styleEpoch)
        assertTrue(status.value, status.value.startsWith("FAIL:"))
        assertEquals(1, styleEpoch.intValue)
    }

    @Test
    fun terrainDemOfTheChosenRegionIsDownloadedAndShown() = runBlocking {
        val served = File(context.cacheDir, "served").apply { mkdirs() }
        File(served, "dem").mkdirs()
        // The served DEM file is just the Nordby map text, because the test only compares bytes.
        File(served, "dem/europe-norway.pmtiles").writeText(NORDBY_MAP)
        val status = mutableStateOf("")
        val ready = mutableStateOf(false)
        val jobId = mutableStateOf<String?>(null)
        val progress = mutableStateOf("")
        val integrity = mutableStateOf(OfflineDataIntegrity.inspect(context, dataDir))
        val styleEpoch = mutableIntStateOf(0)
        val server = StubServer(served).start()
        try {
            // The region is given with spaces and slashes around it. The output name
            // dem-europe-norway shows that these are trimmed and the inner slash becomes a dash.
            downloadTerrainDem(context, dataDir, mutableStateOf(" /europe/norway/ "), status, ready, jobId, progress,
                mutableStateOf(false), integrity, styleEpoch)
        } finally {
            server.stop()
        }
        val dem = File(dataDir, "pmtiles/dem-europe-norway.pmtiles")
        assertEquals("DEM completed: ${dem.path}", status.value)
        assertEquals(NORDBY_MAP, dem.readText())
        // After success the DEM is ready, the job id and progress are cleared, and the style epoch
        // has moved from 0 to 1.
        assertEquals(listOf(true, null, "", 1), listOf(ready.value, jobId.value, progress.value, styleEpoch.intValue))
        assertEquals(listOf("dem-europe-norway"), integrity.value.tileArchives)
    }

    @Test
    fun aBackupIsKeptWhileItHoldsARegionThatTheLiveIndexLacks() {
        // The live index (first map) has only norway, while the backup also has sweden. Deleting
        // the backup would lose sweden, and the equal norway sizes do not change that.
        val decision = PlaceIndexCompact.bakDecision(mapOf("europe-norway" to 120L), mapOf("europe-norway" to 120L, "europe-sweden" to 80L))
        assertFalse(decision.toString(), decision.delete)
    }

    @Test
    fun aGrownPlaceIndexIsCompactedWhenIdleAndItsBackupDropped() {
        // Builds a real index from the Nordby map, so there are rows to compare after compaction.
        ensurePlaceIndexReady(region, dataDir, writeNordbyMap(), context)
        val live = File(dataDir, PlaceIndexStorage.DB_NAME)
        // The backup is a copy of the index taken before it grows.
        live.copyTo(PlaceIndexCompact.bakFile(dataDir))
        // The live index grew past its backup, and what it grew by was freed again.
        SQLiteDatabase.openDatabase(live.path, null, SQLiteDatabase.OPEN_READWRITE).use { d ->
            d.execSQL("CREATE TABLE grown (x TEXT)")
            // 200 rows of 500 characters, about 100 KB, are inserted and then dropped, leaving
            // free space in the file for compaction to reclaim.
            repeat(200) { d.execSQL("INSERT INTO grown VALUES (?)", arrayOf("x".repeat(500))) }
            d.execSQL("DROP TABLE grown")
        }
        // Rows are read ordered by name, so the before and after lists match only if every place
        // survived with its region.
        val names = "SELECT region_id, name FROM name_entries ORDER BY name"
        val places = PlaceIndexIntact.readRows(live, names)
        val size = live.length()
        // Room for the compacted copy: 200 MB free.
        ShadowStatFs.registerStats(dataDir, 100_000, 50_000, 50_000)
        // The end of a drive is idle time for the pack jobs.
        IdlePackJobs.setExecuteJobs(true)
        IdlePackJobs.attachContext(context)
        IdlePackJobs.onPlanEnded()
        // Compaction finishes in the background, and its stamp reports DONE when it is over.
        awaitTrue("compaction done") { PlaceIndexCompact.readStamp(dataDir)?.state == PlaceIndexCompact.State.DONE }
        assertEquals("compacted=true bak_deleted=true", PlaceIndexCompact.readStamp(dataDir)!!.note)
        assertTrue("${live.length()} < $size", live.length() < size)
        assertFalse(PlaceIndexCompact.bakFile(dataDir).exists())
        // The compacted file holds exactly the rows it held before.
        assertEquals(places, PlaceIndexIntact.readRows(live, names))
    }

    @Test
    fun compactionIsDeferredWithoutRoomForTheCopy() {
        // Builds a small index by hand, then fills and empties it, so the file holds free pages
        // that compaction could reclaim.
        val db = File(dataDir, PlaceIndexStorage.DB_NAME)
        SQLiteDatabase.openOrCreateDatabase(db, null).use { d ->
            d.rawQuery("PRAGMA auto_vacuum = NONE", null).use { it.moveToFirst() }
            d.execSQL("VACUUM")
            d.execSQL("CREATE TABLE name_entries (region_id TEXT, name TEXT)")
            repeat(500) { d.execSQL("INSERT INTO name_entries VALUES (?, ?)", arrayOf(region, "x".repeat(500))) }
            d.execSQL("DELETE FROM name_entries")
        }
        // The stub reports 1024 free bytes, never aborts and always runs the block under the lock,
        // so lack of space is the only reason left to defer.
        val env = object : PlaceIndexCompact.Env {
            override val engine = PlaceIndexCompact.AndroidEngine
            override fun freeBytes(dir: File): Long = 1024L
            override fun abortReason(): PlaceIndexCompact.AbortReason? = null
            override fun withBuildLock(block: () -> Unit): Boolean = true.also { block() }
        }
        val size = db.length()
        val outcome = PlaceIndexCompact.run(dataDir, env)
        assertTrue(outcome.toString(), outcome is PlaceIndexCompact.Outcome.Deferred &&
            outcome.reason.startsWith("insufficient_space"))
        // The file size is unchanged, so a deferred run leaves the index untouched.
        assertEquals(size, db.length())
    }
}
