/*
 * Reads every HUD and plugin preference from an empty store and compares it with the default from
 * the matching state class or constant. It then saves values, some at their edges, and reads them
 * back. The second test checks that camera tilt is rounded to steps and clamped between top-down
 * and the maximum, both in snapTilt and through save and load.
 */
package no.welmevex.app

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.navi.ClusterEndpointsFfi
import uniffi.navi.ClusterSinkKindFfi

/** The HUD and plugin settings: defaults before anything is saved, and saved values read back. */
@RunWith(RobolectricTestRunner::class)
class MapHudPrefsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun settingsStartAtTheirDefaultsAndReadBackWhatWasSaved() {
        // Defaults are taken from fresh DriveHudState and ClusterPluginUiState, so the store and
        // the UI state must agree until something is saved.
        val hud = DriveHudState()
        assertEquals(hud.breakRemindersEnabled, MapHudPrefs.loadBreakRemindersEnabled(app))
        assertEquals(hud.snapRotationBackToMode, MapHudPrefs.loadSnapRotationBack(app))
        assertEquals(hud.cameraTiltDeg, MapHudPrefs.loadCameraTiltDeg(app), 0.0)
        assertTrue(MapHudPrefs.loadCampingPluginEnabled(app))
        assertFalse(MapHudPrefs.loadClusterPluginEnabled(app))
        val ui = ClusterPluginUiState()
        assertEquals(ui.sinkKind, MapHudPrefs.loadClusterSinkKind(app))
        assertEquals(
            ClusterEndpointsFfi(ui.jsonUdpHost, ui.jsonUdpPort.toUInt(), ui.kuksaHost, ui.kuksaPort.toUInt()),
            MapHudPrefs.loadClusterEndpoints(app),
        )
        assertEquals(MapHudPrefs.DEFAULT_DATEX_HOST, MapHudPrefs.loadDatexHost(app))
        assertEquals(MapHudPrefs.DEFAULT_DATEX_PORT, MapHudPrefs.loadDatexPort(app))

        MapHudPrefs.saveBreakRemindersEnabled(app, false)
        MapHudPrefs.saveCatDropImported(app, true)
        MapHudPrefs.saveClusterSinkKind(app, ClusterSinkKindFfi.KUKSA)
        // 4,000,000,000 read back as a signed Int would be -294,967,296 (4,000,000,000 − 2^32), so
        // equality here needs an unsigned read.
        val endpoints = ClusterEndpointsFfi("10.0.0.2", 9000u, "kuksa.local", 4_000_000_000u)
        MapHudPrefs.saveClusterEndpoints(app, endpoints)
        // The host is saved with spaces around it and must come back trimmed.
        MapHudPrefs.saveDatexHost(app, " datex.local ")
        // 70000 is above 65535, the largest port number.
        MapHudPrefs.saveDatexPort(app, 70000)
        MapHudPrefs.rememberDownloadedPmtilesRegion(app, "europe_norway_ostlandet")
        // The blank name is not remembered, so two distinct names make a set of two.
        MapHudPrefs.rememberDownloadedPmtilesRegion(app, " ")
        MapHudPrefs.rememberDownloadedPmtilesRegion(app, "europe_sweden")

        assertFalse(MapHudPrefs.loadBreakRemindersEnabled(app))
        assertTrue(MapHudPrefs.loadCatDropImported(app))
        assertEquals(ClusterSinkKindFfi.KUKSA, MapHudPrefs.loadClusterSinkKind(app))
        // A port above Int.MAX_VALUE survives the Int storage.
        assertEquals(endpoints, MapHudPrefs.loadClusterEndpoints(app))
        assertEquals("datex.local", MapHudPrefs.loadDatexHost(app))
        // A port out of range reads as the default.
        assertEquals(MapHudPrefs.DEFAULT_DATEX_PORT, MapHudPrefs.loadDatexPort(app))
        assertEquals(setOf("europe_norway_ostlandet", "europe_sweden"), MapHudPrefs.loadDownloadedPmtilesRegions(app))
    }

    @Test
    fun tiltSnapsToStepsBetweenTopDownAndTheMaximum() {
        // Negative and NaN tilts both become 0, top-down.
        assertEquals(0.0, MapHudPrefs.snapTilt(-15.0), 0.0)
        assertEquals(0.0, MapHudPrefs.snapTilt(Double.NaN), 0.0)
        // Tilt snaps to 5° steps: 22.4 rounds down to 20 and 22.6 rounds up to 25.
        assertEquals(20.0, MapHudPrefs.snapTilt(22.4), 0.0)
        assertEquals(25.0, MapHudPrefs.snapTilt(22.6), 0.0)
        assertEquals(MapHudPrefs.MAX_TILT_DEG, MapHudPrefs.snapTilt(85.0), 0.0)
        MapHudPrefs.saveCameraTiltDeg(app, 90.0)
        // Saving 90 and reading back the maximum shows that stored values are clamped too.
        assertEquals(MapHudPrefs.MAX_TILT_DEG, MapHudPrefs.loadCameraTiltDeg(app), 0.0)
    }
}
