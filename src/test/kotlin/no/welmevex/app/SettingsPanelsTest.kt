package no.welmevex.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import uniffi.navi.FfiVehicleLimits
import uniffi.navi.loadVehicleLimits
import uniffi.navi.saveVehicleLimits

/**
 * The map and drive settings panels, opened from the map screen of the real MainActivity.
 * Native graphics gives the class a sandbox of its own: Compose's main dispatcher lives as long as
 * its sandbox, and a state written by another class's worker thread after that class ended leaves
 * it waiting on a post the looper reset dropped, so no later screen of that sandbox recomposes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class SettingsPanelsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dataDir = NaviAppData.resolve(app).absolutePath

    @After
    fun resetSettings() {
        MapHudPrefs.saveCameraTiltDeg(app, 0.0)
        saveVehicleLimits(dataDir, FfiVehicleLimits(null, null, null, null, null, null))
        awaitStyleApply()
    }

    private fun mapView(view: View): MapView? =
        view as? MapView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    /** Turns the main looper until the newest style request has reached the map (its resolve runs off it). */
    private fun awaitStyleApply() {
        if (awaitUntil { NaviMapTestHooks.styleApplyBegun >= BasemapStyleApplyQueue.newest() }) return
        throw AssertionError("style request ${BasemapStyleApplyQueue.newest()} not applied")
    }

    private fun ScreenDriver.mapTilt(): Double {
        awaitStyleApply()
        var tilt = -1.0
        mapView(activity.window.decorView)!!.getMapAsync { tilt = it.cameraPosition.tilt }
        idle()
        return tilt
    }

    @Test
    fun aTiltSetInTheMapSettingsRestylesTheMapAndSurvivesARestart() {
        val screen = ScreenDriver()
        assertEquals(0.0, screen.mapTilt(), 0.0)
        screen.click("btn_map_settings")
        screen.require("map_tilt").config[SemanticsActions.SetProgress].action!!(32f)
        screen.idle()
        // The tilt is snapped to its 5° step, saved, and the map's style is applied again with it.
        assertEquals("Tilt 30°", screen.text("map_tilt_label"))
        assertEquals(30.0, screen.mapTilt(), 0.0)

        screen.controller.recreate()
        screen.idle()
        assertEquals(30.0, screen.mapTilt(), 0.0)
        screen.click("btn_map_settings")
        assertEquals("Tilt 30°", screen.text("map_tilt_label"))
    }

    @Test
    fun vehicleHeightSavedInTheDriveSettingsIsReadBackAfterARestart() {
        val screen = ScreenDriver()
        screen.click("btn_drive_settings")
        screen.click("btn_vehicle")
        screen.type("vehicle_height_m", "3,8")
        screen.type("vehicle_width_m", "wide")
        screen.click("vehicle_save")
        assertEquals("Settings saved", screen.text("drive_settings_status"))
        val limits = loadVehicleLimits(dataDir)
        assertEquals(3.8, limits.heightM!!, 0.0)
        assertNull(limits.widthM)

        screen.controller.recreate()
        screen.idle()
        screen.click("btn_drive_settings")
        screen.click("btn_vehicle")
        assertTrue(screen.text("vehicle_height_m"), screen.text("vehicle_height_m").contains("3.8"))
    }

    private fun ScreenDriver.isOn(tag: String) = require(tag).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    @Test
    fun ecoRoutingFollowsTheProfileAndIsLockedWhereTheProfileFixesIt() {
        val screen = ScreenDriver()
        screen.click("btn_drive_settings")
        screen.click("drive_btn_profile")
        screen.click("drive_profile_car_electric")
        assertEquals("Profile: car_electric", screen.text("drive_settings_status"))
        // An electric car routes eco by default, and the switch turns it off.
        assertTrue(screen.isOn("toggle_eco"))
        screen.click("toggle_eco")
        assertFalse(screen.isOn("toggle_eco"))
        // Hiking has no eco routing to choose: the switch is locked off.
        screen.click("drive_profile_hiking")
        assertTrue(screen.text("drive_settings_panel").contains("Eco routing (locked)"))
        screen.click("toggle_eco")
        assertFalse(screen.isOn("toggle_eco"))
    }
}
