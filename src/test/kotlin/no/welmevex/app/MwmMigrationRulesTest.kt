package no.welmevex.app

import android.content.Context
import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The migration from old offline maps: nothing old offers nothing; old-format graphs are found. */
@RunWith(RobolectricTestRunner::class)
class MwmMigrationRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val region = "europe/norway"

    @Test
    fun offerWithNothingToMigrateAsksForNoPlanAndOldGraphsAreDetected() {
        val target = PackRegionAvailability.pbfFile(NaviAppData.resolve(context), region)
        target.parentFile!!.mkdirs()
        target.writeText("<osm/>")
        MwmMigration.openOffer(context)
        val deadline = System.currentTimeMillis() + 5_000
        while (!MwmMigration.ui.offerVisible && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(MwmMigration.ui.offerVisible)
        assertTrue(MwmMigration.ui.detected.isEmpty())
        assertNull(MwmMigration.ui.plan)
        assertFalse(MwmMigration.ui.planLoading)
        File(target.parentFile, "norway-latest.car.rkyv").writeText("graph")
        refreshMapsAndIdleJobs(context)
        assertEquals(listOf(MwmMigration.Detected(region, 11L)), MwmMigration.detectPending(context))
    }
}
