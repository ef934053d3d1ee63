/*
 * Reads loadCampingDisableReason in three states. With both bootstraps freshly configured it
 * returns an empty string, meaning camping runs. With the settings switch off it returns the
 * settings message. With the switch back on but plugin.wasm deleted, it reports the missing guest,
 * and enabling through the native call is refused.
 */
package no.welmevex.app

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.navi.campingPluginSetEnabled

/** Camping as the sheet loads it: runs while enabled, otherwise says why not. */
@RunWith(RobolectricTestRunner::class)
class CampingDisableReasonTest {
    @Test
    fun campingRunsWhenEnabledAndOtherwiseSaysWhyNot() {
        val app = RuntimeEnvironment.getApplication()
        // The CAT bootstrap is started fresh as well, alongside camping, before the reason is
        // read.
        startFresh(CampingBootstrap, "configured")
        startFresh(CatBootstrap, "configured")
        assertEquals("", loadCampingDisableReason(app))

        MapHudPrefs.saveCampingPluginEnabled(app, false)
        assertEquals("camping plugin is disabled in settings", loadCampingDisableReason(app))

        // Without its guest the plugin can't be turned on.
        MapHudPrefs.saveCampingPluginEnabled(app, true)
        // Only the guest file is removed while the setting stays on, so the missing guest is the
        // sole cause left.
        File(app.filesDir, "plugins/camping/plugin.wasm").delete()
        assertEquals("camping guest is not installed", loadCampingDisableReason(app))
        // The native switch refuses as well, so the plugin is not turned on without its guest.
        assertFalse(campingPluginSetEnabled(true).startsWith("OK"))
    }
}
