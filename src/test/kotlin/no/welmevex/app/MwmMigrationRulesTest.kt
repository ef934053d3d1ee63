package no.welmevex.app

import android.content.Context
import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The migration from old offline maps: nothing old offers nothing; old-format graphs are found.
 */
@RunWith(RobolectricTestRunner::class)
class MwmMigrationRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val region = "europe/norway"

    /**
     * Each test has its own files dir; the process-wide pack dir is watched until told to stop, as
     * the screen does when it leaves (and so before the tests after these).
     */
    @Before
    @After
    fun stopWatchingPackDir() = LongTripPackStorage.stopWatching()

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
        val deadline = System.currentTimeMillis() + 5_000
        while (!MwmMigration.ui.offerVisible && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(MwmMigration.ui.offerVisible)
        assertTrue(MwmMigration.ui.detected.isEmpty())
        assertSame(earlierPlan, MwmMigration.ui.plan)
        assertFalse(MwmMigration.ui.planLoading)
        File(target.parentFile, "norway-latest.car.rkyv").writeText("graph")
        refreshMapsAndIdleJobs(context)
        assertEquals(listOf(MwmMigration.Detected(region, 11L)), MwmMigration.detectPending(context))
    }
}
