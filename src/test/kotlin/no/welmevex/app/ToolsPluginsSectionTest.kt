package no.welmevex.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.navi.campingPluginSessionDisabledReason
import uniffi.navi.campingPluginSetEnabled
import uniffi.navi.campingPluginSetNavContext
import uniffi.navi.catPluginNetworkFollowJson
import uniffi.navi.catPluginSetEnabled
import uniffi.navi.catPluginStatusJson
import uniffi.navi.clusterPluginIsEnabled
import uniffi.navi.clusterPluginSetEnabled
import uniffi.navi.imuPluginIsEnabled

/**
 * The plugins section of the Tools panel on the real map screen: each switch acts on its plugin,
 * the CAT sheet opens from its button and from the launch extra and drives the plugin, and the
 * camping sheet offers to turn the plugin back on and then asks it for suggestions.
 */
@RunWith(RobolectricTestRunner::class)
class ToolsPluginsSectionTest {
    @Before
    fun startPluginsAfresh() {
        // The runtimes start once per process; this test's app starts them again.
        startFresh(CatBootstrap, "configured")
        startFresh(CampingBootstrap, "configured")
        startFresh(ImuPluginRuntime, "initStarted")
        startFresh(ClusterPluginRuntime, "initStarted")
        // An earlier test class may have left the camping plugin off, or a route planned.
        campingPluginSetEnabled(true)
        campingPluginSetNavContext("[]", null, null, null, false)
    }

    @After
    fun resetPlugins() {
        // The plugins are process-wide: back to how an app starts them.
        ImuPluginRuntime.setEnabled(false)
        clusterPluginSetEnabled(false)
        catPluginSetEnabled(false)
        catPluginNetworkFollowJson("""{"network_id": ""}""")
        campingPluginSetEnabled(true)
        NaviMapTestHooks.pendingOpenCatSheet = false
        // The screens go before the next test's: a panel still collecting a running plugin's
        // updates would leave work queued for the main looper the next test can't run.
        ScreenDriver.closeOpenScreens()
    }

    private fun start(intent: Intent): ScreenDriver = ScreenDriver(intent)

    private fun openTools(): ScreenDriver =
        start(Intent(Intent.ACTION_MAIN)).apply {
            click("btn_tools")
            awaitTag("tools_plugins_section")
        }

    @Test
    fun eachSwitchTurnsItsPluginOn() {
        val screen = openTools()
        screen.awaitTag("imu_plugin_section")
        screen.click("toggle_imu_plugin")
        awaitTrue("IMU enabled") { imuPluginIsEnabled() }
        screen.click("toggle_cluster_plugin")
        awaitTrue("cluster enabled") { clusterPluginIsEnabled() }
        screen.click("toggle_cat_plugin")
        awaitTrue("CAT enabled") { JSONObject(catPluginStatusJson()).optBoolean("enabled") }
        assertTrue(MapHudPrefs.loadCatPluginEnabled(screen.activity))
    }

    @Test
    fun catSheetOpensFromTheLaunchExtraAndFromItsButtonAndFollowsANetwork() {
        // A debug launch with navi_open_cat_sheet opens Tools and the sheet by itself.
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val screen = start(Intent(Intent.ACTION_MAIN).putExtra("navi_open_cat_sheet", true))
        screen.awaitTag("cat_status_sheet")
        assertNotNull(screen.node("tools_plugins_section"))
        screen.click("cat_btn_close")
        assertNull(screen.node("cat_status_sheet"))

        screen.click("btn_cat_sheet")
        screen.awaitTag("cat_status_sheet")
        screen.click("cat_btn_follow_on")
        awaitTrue("following LA5MR") { JSONObject(catPluginStatusJson()).optString("follow_network_id") == "LA5MR" }
        // The sheet reads the status back on its own thread after the follow call.
        awaitTrue("the sheet following LA5MR") {
            screen.idle()
            "Following network LA5MR" in screen.text("cat_status_sheet")
        }
    }

    @Test
    fun campingSwitchTurnsThePluginOffAndItsSheetTurnsItBackOnThenAsksForSuggestions() {
        val screen = openTools()
        // Camping starts on; its switch turns it off in the settings.
        screen.click("toggle_camping_plugin")
        awaitTrue("camping disabled") { campingPluginSessionDisabledReason().isNotEmpty() }
        screen.idle()
        assertFalse(MapHudPrefs.loadCampingPluginEnabled(screen.activity))
        screen.click("btn_camping_suggestions")
        screen.awaitTag("camping_disabled_reason")
        assertEquals("camping plugin is disabled in settings", screen.text("camping_disabled_reason"))

        screen.click("camping_reenable")
        screen.awaitTag("camping_section_vehicle")
        assertEquals("", campingPluginSessionDisabledReason())
        assertTrue(MapHudPrefs.loadCampingPluginEnabled(screen.activity))
        // With no route there is nothing to suggest along: the sheet says so, under empty sections.
        assertTrue(screen.text("camping_message"), "plan a route first" in screen.text("camping_message"))
        assertNotNull(screen.node("camping_section_on_foot"))
        screen.click("camping_close")
        assertNull(screen.node("camping_suggestion_sheet"))
    }
}
