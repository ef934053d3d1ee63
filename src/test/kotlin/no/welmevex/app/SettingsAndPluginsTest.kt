/*
 * Drives the real MainActivity under Robolectric through ScreenDriver and checks these features
 * end to end: the drive settings' rest and fuel values as the native load functions read them
 * back, the CAT sheet's Bluetooth permission round trip, a USB cluster delivered as a new intent,
 * the camping plugin's suggestions for a planned route, and the weather chip fed by a local
 * StubServer. The camping and cluster runtimes live for the whole process. For that reason @Before
 * starts them fresh with camping enabled, and @After switches the plugins back, clears the camping
 * route context, detaches USB and closes every open screen, so that one test's plugin state never
 * reaches the next.
 */
package no.welmevex.app

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import uniffi.navi.campingPluginSessionDisabledReason
import uniffi.navi.campingPluginSetEnabled
import uniffi.navi.campingPluginSetNavContext
import uniffi.navi.clusterPluginSetEnabled
import uniffi.navi.loadCarRestSettings
import uniffi.navi.loadFuelConfig
import uniffi.navi.loadTruckRestSettings

/**
 * The drive settings' break controls, the CAT sheet's Bluetooth permission, a USB cluster plugged
 * in while the app runs, the camping suggestions along a planned route and the weather chip, each
 * from the real MainActivity's start.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsAndPluginsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The native settings functions read from and write to this directory, so the test can compare
     * what the panels saved against what is stored.
     */
    private val dataDir = NaviAppData.resolve(app).absolutePath

    /**
     * Runs before each test, so each test begins with the camping plugin enabled and no USB
     * cluster attached.
     */
    @Before
    fun startPluginsAfresh() {
        // The plugin runtimes are process-wide: this test's app starts them as a fresh process does.
        startFresh(CampingBootstrap, "configured")
        startFresh(ClusterPluginRuntime, "initStarted")
        campingPluginSetEnabled(true)
        ClusterUsbExporter.detach(app)
    }

    @After
    fun resetPlugins() {
        campingPluginSetEnabled(true)
        // Clears the camping plugin's route context with an empty list and no position, so one
        // test's planned route gives no suggestions to the next test.
        campingPluginSetNavContext("[]", null, null, null, false)
        clusterPluginSetEnabled(false)
        ClusterUsbExporter.detach(app)
        ScreenDriver.closeOpenScreens()
    }

    /** Back closes the dialog on top (the camping sheet's Close lies below its cards). */
    private fun ScreenDriver.back() {
        // Uses the newest dialog, because the camping sheet is a dialog and a Back press on it
        // closes only the top layer.
        ShadowDialog.getLatestDialog().onBackPressed()
        idle()
    }

    /**
     * The destination is chosen before the origin, and the method returns only once drive_hud is
     * shown, so callers can read hud_break straight away.
     */
    private fun ScreenDriver.planNordbyToSorli() {
        chooseSearched("to", "Sørli")
        chooseSearched("from", "Nordby")
        click("plan_route")
        awaitTag("drive_hud")
    }

    @Test
    fun aTrucksBreakComesFromItsOwnRestSettingsAndShowsAsADistance() {
        val screen = startOnNordbyMap()
        // The car's settings are read before the truck profile is edited, so the last assertion
        // can prove that the truck's save leaves them unchanged.
        val car = loadCarRestSettings(dataDir)
        screen.click("btn_drive_settings")
        screen.click("drive_btn_profile")
        screen.click("drive_profile_truck")
        screen.type("break_interval_hours", "4")
        screen.click("toggle_split_break")
        screen.click("drive_settings_save")
        assertEquals("Settings saved", screen.text("drive_settings_status"))
        val truck = loadTruckRestSettings(dataDir)
        assertEquals(4.0, truck.mandatoryBreakAfterHours, 0.0)
        assertTrue(truck.preferSplitBreak)
        assertEquals(car, loadCarRestSettings(dataDir))
        // A tank size that can't be read is refused, and the stored one stays.
        screen.type("fuel_tank", "80")
        screen.click("drive_settings_save")
        screen.type("fuel_tank", "eighty")
        screen.click("drive_settings_save")
        assertEquals("Fuel tank capacity", screen.text("drive_settings_status"))
        assertEquals(80.0, loadFuelConfig(dataDir).tankCapacityL!!, 0.0)

        screen.click("drive_settings_close")
        screen.planNordbyToSorli()
        // The truck's 4 h interval is shown as 4 × 60 = 240 min.
        assertEquals("Break in 240 min", screen.text("hud_break"))
        screen.click("btn_drive_settings")
        screen.click("break_as_distance")
        // The same break is now shown as a distance; 320 km against 240 min works out to 80 km/h.
        // The choice is also written to MapHudPrefs.
        assertEquals("Break in 320 km", screen.text("hud_break"))
        assertTrue(MapHudPrefs.loadBreakAsDistance(app))
    }

    @Test
    fun theCatSheetAsksForBluetoothAndAClusterPluggedInWhileRunningIsOpened() {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        // The paired radio's address is also part of the device row's tag, which the test looks up
        // after the grant.
        val radio = ShadowBluetoothDevice.newInstance("38:D2:00:01:02:03")
        shadowOf(radio).setName("UV-PRO")
        shadowOf(adapter).setBondedDevices(setOf(radio))
        // Location was allowed at an earlier start, so Android has no other request open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = ScreenDriver()
        screen.click("btn_tools")
        screen.awaitTag("tools_plugins_section")
        screen.click("btn_cat_sheet")
        screen.awaitTag("cat_status_sheet")
        // Listing the paired radios asks for BLUETOOTH_CONNECT first, and lists them once granted.
        screen.click("cat_benshi_refresh_devices")
        // The refresh click only records a permission request on the activity's shadow. The test
        // reads its request code and its list of permissions from there.
        val request = shadowOf(screen.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        assertNull(screen.node("cat_benshi_device_38:D2:00:01:02:03"))
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // Robolectric does not answer the request by itself, so the test returns a granted result
        // under the recorded request code and then idles the looper.
        @Suppress("DEPRECATION")
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.idle()
        // A device row shows the radio's name followed by its address in brackets.
        assertEquals("UV-PRO (38:D2:00:01:02:03)", screen.text("cat_benshi_device_38:D2:00:01:02:03"))
        screen.click("cat_btn_close")

        // The cluster is plugged in while the app runs: the system hands the activity its accessory.
        screen.click("toggle_cluster_plugin")
        screen.awaitShown("cluster_usb_status", "USB: idle")
        // The second argument is the accessory's model, and the connected status shows it as
        // "Cluster".
        val accessory = UsbAccessory("Navi", "Cluster", null, "1", null, "0001")
        val usb = shadowOf(app.getSystemService(Context.USB_SERVICE) as UsbManager)
        // The accessory is registered with the UsbManager shadow and permission is granted first.
        // Without this, the intent below would name an accessory that the system does not report.
        usb.setAttachedUsbAccessory(accessory)
        usb.grantPermission(accessory)
        screen.controller.newIntent(Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory))
        screen.awaitShown("cluster_usb_status", "USB: connected Cluster")
    }

    @Test
    fun campingSuggestsTheCampSitesAlongThePlannedRouteAndKeepsTonightsSpot() {
        // A camp site by the road, a backcountry one a walk from it, and one 20 km away.
        val map =
            NORDBY_MAP.replace(
                "</osm>",
                """<node id="20" lat="60.0020" lon="10.0300"><tag k="tourism" v="camp_site"/><tag k="name" v="Elvebredden camping"/><tag k="toilets" v="yes"/><tag k="drinking_water" v="yes"/></node>
                <node id="21" lat="60.0150" lon="10.0300"><tag k="tourism" v="camp_site"/><tag k="backcountry" v="yes"/><tag k="name" v="Teltplassen"/></node>
                <node id="22" lat="60.2000" lon="10.0000"><tag k="tourism" v="camp_site"/><tag k="name" v="Fjellcamp"/></node>
                </osm>""",
            )
        // Camping is saved as off before the start, so the plugin comes up disabled and the sheet
        // must offer camping_reenable.
        MapHudPrefs.saveCampingPluginEnabled(app, false)
        val screen = startOnNordbyMap(map = map)
        // The saved setting applies at start.
        awaitTrue("camping off") { campingPluginSessionDisabledReason().isNotEmpty() }
        screen.planNordbyToSorli()
        screen.click("btn_tools")
        screen.awaitTag("tools_plugins_section")
        screen.click("btn_camping_suggestions")
        screen.awaitTag("camping_reenable")
        screen.click("camping_reenable")
        screen.awaitTag("camping_card_vehicle_0")
        // Only the site by the road gets a vehicle card, and there is no second one. Fjellcamp,
        // far from the route, is not offered.
        assertTrue(screen.text("camping_card_vehicle_0"), screen.text("camping_card_vehicle_0").startsWith("Elvebredden camping Tier B"))
        assertNull(screen.node("camping_card_vehicle_1"))
        // The backcountry site is offered only as an on-foot card, in a lower tier than the
        // roadside one.
        assertTrue(screen.text("camping_card_on_foot_0"), screen.text("camping_card_on_foot_0").startsWith("Teltplassen Tier D"))

        // Tonight's spot is in the plugin's next answer, until Not here.
        screen.click("camping_camp_here_vehicle_0")
        // Closing the sheet and opening it again makes the sheet ask the plugin for its next
        // answer.
        screen.back()
        screen.click("btn_camping_suggestions")
        screen.awaitTag("camping_not_here_vehicle_0")
        screen.click("camping_not_here_vehicle_0")
        screen.back()
        screen.click("btn_camping_suggestions")
        screen.awaitTag("camping_camp_here_vehicle_0")
    }

    /** Serves the forecast of the map's cell at 59.9, 10.8: of its entries, the one begun last is -3°C and cloudy. */
    private fun forecastServer(): StubServer {
        // The 2999 entry has not begun yet, so the 2000 entry, at -3.4 °C, is the latest one
        // begun, and the chip shows it as -3°C.
        val served = Files.createTempDirectory("weather").toFile()
        File(served, "weather/59.9_10.8.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"timeseries": [
                {"time": "2000-01-01T00:00:00Z", "temp_c": -3.4, "icon": "cloudy", "summary": "Cloudy"},
                {"time": "2999-01-01T00:00:00Z", "temp_c": 21.0, "icon": "clearsky_day", "summary": "Clear sky"}]}""",
        )
        return StubServer(served).start()
    }

    /** Starts the app with its launch camera in that cell. */
    private fun startOverOslo() =
        ScreenDriver(Intent(Intent.ACTION_MAIN).putExtra("navi_camera_lat", 59.91).putExtra("navi_camera_lon", 10.76).putExtra("navi_camera_zoom", 12.0))

    @Test
    fun theWeatherChipShowsTheForecastTheServerHoldsForTheMapsPoint() {
        val server = forecastServer()
        try {
            val screen = startOverOslo()
            // The chip is absent until the weather overlay is turned on, and only the refresh
            // fetches from the server.
            assertNull(screen.node("weather_chip"))
            screen.click("btn_map_settings")
            screen.click("toggle_weather_overlay")
            screen.click("weather_refresh")
            screen.awaitShown("weather_chip_text", "-3°C Cloudy")
        } finally {
            // The server is stopped even when an assertion fails, so a later test can start its
            // own.
            server.stop()
        }
    }

    @Test
    fun theWeatherChipSavedOnFetchesForTheLaunchCamera() {
        val server = forecastServer()
        try {
            // With the overlay already saved as on, no click is made. The chip must fetch by
            // itself for the launch camera.
            MapHudPrefs.saveWeatherOverlay(app, true)
            val screen = startOverOslo()
            // Each poll idles the main looper, so the chip's answer from the fetch can reach the
            // screen.
            awaitTrue("the chip's first answer") { screen.idle(); screen.text("weather_chip_text").isNotEmpty() }
            assertEquals("-3°C Cloudy", screen.text("weather_chip_text"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun campHereOnASecondCardLeavesOnlyThatCardMarked() {
        val sites =
            """<node id="30" lat="60.0040" lon="10.0250"><tag k="tourism" v="camp_site"/><tag k="name" v="Bekken camping"/></node>
            <node id="31" lat="60.0080" lon="10.0350"><tag k="tourism" v="camp_site"/><tag k="name" v="Lia camping"/></node>"""
        val screen = startOnNordbyMap(map = NORDBY_MAP.replace("</osm>", "$sites\n</osm>"))
        screen.planNordbyToSorli()
        screen.click("btn_tools")
        screen.awaitTag("tools_plugins_section")
        screen.click("btn_camping_suggestions")
        // The test waits for the second card, so both cards exist before either is clicked.
        screen.awaitTag("camping_card_vehicle_1")
        screen.click("camping_camp_here_vehicle_0")
        screen.click("camping_camp_here_vehicle_1")
        // The plugin keeps one spot a night: the first card offers Camp here again.
        screen.awaitTag("camping_not_here_vehicle_1")
        assertNull(screen.node("camping_not_here_vehicle_0"))
    }

    @Test
    fun aNewProfileOrBreakIntervalMovesThePlannedRoutesBreakLineAtOnce() {
        val screen = startOnNordbyMap()
        screen.planNordbyToSorli()
        // The default profile on this route shows a 120 min break.
        assertEquals("Break in 120 min", screen.text("hud_break"))
        screen.click("btn_drive_settings")
        screen.click("drive_btn_profile")
        screen.click("drive_profile_truck")
        // Choosing the truck profile moves the break at once, before anything is saved.
        assertEquals("Break in 270 min", screen.text("hud_break"))
        screen.type("break_interval_hours", "3")
        screen.click("drive_settings_save")
        // A saved 3 h interval gives 3 × 60 = 180 min.
        assertEquals("Break in 180 min", screen.text("hud_break"))
    }
}
