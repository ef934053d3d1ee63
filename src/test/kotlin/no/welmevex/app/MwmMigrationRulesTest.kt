package no.welmevex.app

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import stubs.server.StubServer

/**
 * The migration from old offline maps: nothing old offers nothing; old-format graphs are found; a
 * planned migration runs in the foreground service (paused, resumed) to verified maps.
 */
@RunWith(RobolectricTestRunner::class)
class MwmMigrationRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()
    private val region = "europe/norway"

    /**
     * Each test has its own files dir; the process-wide pack dir is watched until told to stop, as
     * the screen does when it leaves (and so before the tests after these).
     */
    @Before
    @After
    fun stopWatchingPackDir() = LongTripPackStorage.stopWatching()

    @Before
    fun closeOpenScreens() = ScreenDriver.closeOpenScreens()

    private fun awaitMain(what: String, condition: () -> Boolean) =
        awaitTrue(what) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** The intent the app last started the service with, for [action]. */
    private fun started(action: String): Intent =
        shadowOf(context as Application).nextStartedService.also { assertEquals(action, it.action) }

    @Test
    fun plannedMigrationWaitsForNetworkPausesResumesAndVerifiesInTheForegroundService() {
        val old = PackRegionAvailability.pbfFile(NaviAppData.resolve(context), region)
        old.parentFile!!.mkdirs()
        old.writeText(NORDBY_MAP)
        File(old.parentFile, "norway-latest.car.rkyv").writeText("graph")
        refreshMapsAndIdleJobs(context)
        val served = tmp.newFolder("served")
        File(served, "mwm/240601/europe_norway").mkdirs()
        File(served, "mwm/240601/europe_norway/Norway_Oslo.mwm").writeText(NORDBY_MAP)
        File(served, "mwm/240601/World.mwm").writeText(NORDBY_MAP)
        MwmClientBootstrap.ensureInitialized()
        ShadowStatFs.registerStats(NaviAppData.resolve(context), 10_000, 1_000, 1_000)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val server = StubServer(served).start()
        try {
            // The plan that an earlier offer in this process left shown is not this offer's.
            val earlierPlan = MwmMigration.ui.plan
            MwmMigration.openOffer(context)
            awaitMain("plan") { MwmMigration.ui.plan.let { it != null && it !== earlierPlan } }
            assertEquals(listOf("Norway_Oslo"), MwmMigration.ui.plan!!.leaves.map { it.id })
            MwmMigration.setWifiOnly(context, false)
            MwmMigration.startNow(context)
            awaitMain("queued") { MwmMigration.ui.persisted?.status == "queued" }
            val controller = Robolectric.buildService(MwmMigrationService::class.java, started(MwmMigrationService.ACTION_START))
                .create().startCommand(0, 1)
            val service = shadowOf(controller.get())
            assertEquals(context.getString(R.string.mwm_mig_notif_starting, 1), shadowOf(service.lastForegroundNotification).contentText)
            awaitTrue("waiting for a network") { MwmMigration.readPersisted(context)?.status == "waiting_network" }
            MwmMigration.pause(context)
            controller.withIntent(started(MwmMigrationService.ACTION_PAUSE)).startCommand(0, 2)
            awaitMain("worker stopped") { service.isStoppedBySelf }
            assertEquals("paused", MwmMigration.readPersisted(context)?.status)

            val cm = context.getSystemService(ConnectivityManager::class.java)!!
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            MwmMigration.resume(context)
            controller.withIntent(started(MwmMigrationService.ACTION_RESUME)).startCommand(0, 3)
            awaitMain("verified") { MwmMigration.ui.done?.verifying == false }
            val worker = MwmMigrationService::class.java.getDeclaredField("worker").apply { isAccessible = true }
            // The worker's flag clears before its progress notification is removed.
            awaitMain("run ended") { !(worker.get(controller.get()) as AtomicBoolean).get() && notifications.size() == 1 }
            controller.destroy()
        } finally {
            server.stop()
        }
        val leafBytes = NORDBY_MAP.toByteArray().size.toLong()
        assertEquals(MwmMigration.Progress(leafBytes, leafBytes, false), MwmMigration.ui.progress)
        assertTrue(MwmMigration.ui.done!!.error, MwmMigration.ui.done!!.verified)
        val done = notifications.allNotifications.single()
        assertEquals(context.getString(R.string.mwm_mig_notif_done), shadowOf(done).contentText)
        MwmMigration.deleteOldMaps(context)
        awaitMain("old maps deleted") { MwmMigration.ui.done?.result != null }
        assertEquals("deleted", MwmMigration.ui.done!!.result)
        assertFalse(old.exists())
        MwmMigration.closeDone()
        // The closed sheet reaches Compose's snapshot observers now, not in the next test's looper.
        shadowOf(Looper.getMainLooper()).idle()
        closeMwmSession(context)
    }

    @Test
    fun offerWithNothingToMigrateAsksForNoPlanAndOldGraphsAreDetected() {
        val target = PackRegionAvailability.pbfFile(NaviAppData.resolve(context), region)
        target.parentFile!!.mkdirs()
        target.writeText("<osm/>")
        // The installed-maps snapshot is process-wide: an earlier test's maps are not this one's.
        refreshMapsAndIdleJobs(context)
        // An earlier offer's plan stays shown; none is asked for.
        val earlierPlan = MwmMigration.ui.plan
        MwmMigration.openOffer(context)
        awaitMain("the offer") { MwmMigration.ui.offerVisible }
        assertTrue(MwmMigration.ui.offerVisible)
        assertTrue(MwmMigration.ui.detected.isEmpty())
        assertSame(earlierPlan, MwmMigration.ui.plan)
        assertFalse(MwmMigration.ui.planLoading)
        File(target.parentFile, "norway-latest.car.rkyv").writeText("graph")
        refreshMapsAndIdleJobs(context)
        assertEquals(listOf(MwmMigration.Detected(region, 11L)), MwmMigration.detectPending(context))
    }
}
