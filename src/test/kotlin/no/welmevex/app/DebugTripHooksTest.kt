/*
 * Tests that DebugTripHooks builds a trip from JSON taken from an intent extra, from a file named
 * in an extra, or from the pending file under the files directory. They also check that the source
 * is removed once read, so a second call returns null. The @Before step turns FLAG_DEBUGGABLE on
 * and stores the files directory path that every call takes. The last test clears the flag and
 * expects nothing to be read or removed.
 */
package no.welmevex.app

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.navi.TravelProfile

/** Trips injected at launch: read from the extras or the pending file once, only when debuggable. */
@RunWith(RobolectricTestRunner::class)
class DebugTripHooksTest {
    private lateinit var app: Application
    private lateinit var files: String

    /**
     * Every field has a non-default value (a via, a profile, false auto_plan), so each Trip
     * property it fills can be told apart from the defaults the minimal trip shows.
     */
    private val tripJson =
        """{"from": {"name": "Oslo S", "lat": 59.911, "lon": 10.753},
            "to": {"name": "Hamar", "lat": 60.795, "lon": 11.068},
            "vias": [{"name": "Eidsvoll", "lat": 60.33, "lon": 11.26}],
            "profile": "bicycle", "force_local_pbf": true, "avoid_ferries": false,
            "bike_capability": "gravel", "enable_long_trip": true, "auto_plan": false}"""

    @Before
    fun debuggable() {
        app = RuntimeEnvironment.getApplication()
        // OR-ing keeps the application's other flags; debugBuild follows this bit, as clearing it
        // with and/inv in the release test shows.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        files = app.filesDir.absolutePath
    }

    @Test
    fun tripExtraIsParsedIntoTheTripAndConsumedOnce() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra(DebugTripHooks.EXTRA_TRIP, tripJson)
        assertTrue(DebugTripHooks.debugBuild(app))
        // The !! makes a null parse fail the test here rather than at a later property read.
        val trip = DebugTripHooks.consumeTripExtras(app, intent, files)!!
        assertEquals("Oslo S", trip.fromName)
        assertEquals(60.795, trip.toLat, 0.0)
        assertEquals(listOf(Waypoint("Eidsvoll", 60.33, 11.26)), trip.vias)
        assertEquals(TravelProfile.BICYCLE, trip.profile)
        assertTrue(trip.forceLocalPbf)
        assertEquals(false, trip.avoidFerries)
        assertEquals("gravel", trip.bikeCapability)
        assertTrue(trip.enableLongTrip)
        assertFalse(trip.autoPlan)
        // The extra is removed from the intent itself, so the repeated call with the same intent
        // finds nothing and returns null.
        assertFalse(intent.hasExtra(DebugTripHooks.EXTRA_TRIP))
        assertNull(DebugTripHooks.consumeTripExtras(app, intent, files))
    }

    @Test
    fun tripFilesAreReadRelativeToFilesAndThePendingOneIsDeleted() {
        // A bare file name is resolved against the files directory; the JSON has only from and to,
        // with integer coordinates.
        File(files, "trip.json").writeText("""{"from": {"lat": 1, "lon": 2}, "to": {"lat": 3, "lon": 4}}""")
        val named = Intent().putExtra(DebugTripHooks.EXTRA_TRIP_FILE, "trip.json")
        val minimal = DebugTripHooks.consumeTripExtras(app, named, files)!!
        // Only from and to are required: the rest keeps the screen's choices and plans at once.
        assertEquals(emptyList<Waypoint>(), minimal.vias)
        assertNull(minimal.profile)
        assertNull(minimal.avoidFerries)
        assertNull(minimal.bikeCapability)
        assertFalse(minimal.forceLocalPbf)
        assertTrue(minimal.autoPlan)
        assertFalse(named.hasExtra(DebugTripHooks.EXTRA_TRIP_FILE))

        val pending = File(files, DebugTripHooks.PENDING_TRIP_FILE)
        pending.writeText(tripJson)
        // Reading the pending file deletes it, so the second call returns null.
        assertEquals("Hamar", DebugTripHooks.consumePendingTripFile(app, files)?.toName)
        assertFalse(pending.exists())
        assertNull(DebugTripHooks.consumePendingTripFile(app, files))
    }

    @Test
    fun aTripWithoutItsEndIsDroppedAndTheBadFileWithIt() {
        val pending = File(files, DebugTripHooks.PENDING_TRIP_FILE)
        // The trip has no "to", so it is rejected, and the file is still deleted.
        pending.writeText("""{"from": {"lat": 1, "lon": 2}}""")
        assertNull(DebugTripHooks.consumePendingTripFile(app, files))
        assertFalse(pending.exists())
        // A truncated JSON string in the extra also yields null rather than an exception.
        assertNull(DebugTripHooks.consumeTripExtras(app, Intent().putExtra(DebugTripHooks.EXTRA_TRIP, "{"), files))
    }

    @Test
    fun aReleaseBuildReadsAndRemovesNothing() {
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertFalse(DebugTripHooks.debugBuild(app))
        val intent = Intent().putExtra(DebugTripHooks.EXTRA_TRIP, tripJson)
        val pending = File(files, DebugTripHooks.PENDING_TRIP_FILE)
        pending.writeText(tripJson)
        assertNull(DebugTripHooks.consumeTripExtras(app, intent, files))
        assertNull(DebugTripHooks.consumePendingTripFile(app, files))
        // With the flag off neither source is touched: the extra stays on the intent and the
        // pending file stays on disk.
        assertTrue(intent.hasExtra(DebugTripHooks.EXTRA_TRIP))
        assertTrue(pending.exists())
    }
}
