/*
 * Checks NaviMapTestHooks state directly: holding a debug GPS position queues it as the pending
 * injected fix and makes live fixes ignored until clearDebugGpsInject drops both, and clearing the
 * forced basemap settings resets them and reports them cleared until a source is forced again.
 */
package no.welmevex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hooks' own rules: a held debug position and the forced-basemap reset. */
@RunWith(RobolectricTestRunner::class)
class NaviMapTestHooksTest {
    @Test
    fun aHeldDebugPositionMutesLiveGpsUntilCleared() {
        NaviMapTestHooks.holdDebugGps(59.9, 10.7)
        assertEquals(59.9 to 10.7, NaviMapTestHooks.pendingInjectFixLatLon)
        assertTrue(NaviMapTestHooks.shouldIgnoreLiveGpsFixes())
        NaviMapTestHooks.clearDebugGpsInject()
        assertNull(NaviMapTestHooks.heldDebugGpsLatLon)
        assertNull(NaviMapTestHooks.pendingInjectFixLatLon)
        assertFalse(NaviMapTestHooks.shouldIgnoreLiveGpsFixes())
    }

    @Test
    fun clearedBasemapSettingsStayClearedUntilOneIsForcedAgain() {
        NaviMapTestHooks.setForceOnlineBasemap(true)
        NaviMapTestHooks.setForceBasemapSource("pmtiles")
        NaviMapTestHooks.clearForcedBasemapSettings()
        assertFalse(NaviMapTestHooks.getForceOnlineBasemap())
        assertNull(NaviMapTestHooks.getForceBasemapSource())
        assertTrue(NaviMapTestHooks.forcedBasemapSettingsCleared())
        NaviMapTestHooks.setForceBasemapSource("online")
        assertFalse(NaviMapTestHooks.forcedBasemapSettingsCleared())
        // Clears again so the source forced just above does not carry into later tests that read
        // the same hooks.
        NaviMapTestHooks.clearForcedBasemapSettings()
    }
}
