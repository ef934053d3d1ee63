package no.welmevex.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.maps.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The map screen's wiring, through MainActivity started with its launcher intent and extras. */
@RunWith(RobolectricTestRunner::class)
class MainScreenWiringTest {
    private fun start(intent: Intent): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun launcher() = Intent(Intent.ACTION_MAIN)

    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun nodes(activity: MainActivity): List<SemanticsNode> =
        all(composeRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)

    private fun node(activity: MainActivity, tag: String): SemanticsNode? =
        nodes(activity).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** The texts shown in the node tagged [tag] and under it. */
    private fun text(activity: MainActivity, tag: String): String {
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
        return texts(node(activity, tag)!!).joinToString(" ")
    }

    /** Turns the main looper until [tag] shows, while the screen's worker threads run. */
    private fun awaitTag(activity: MainActivity, tag: String): SemanticsNode {
        repeat(400) {
            node(activity, tag)?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
        throw AssertionError("no $tag in ${nodes(activity).map { it.config.getOrNull(SemanticsProperties.TestTag) to it.config.getOrNull(SemanticsProperties.Text) }}")
    }

    private fun writeMap(): File {
        val dataDir = NaviAppData.resolve(RuntimeEnvironment.getApplication())
        return File(dataDir, "packs/europe/nordby-latest.osm.pbf").apply { parentFile!!.mkdirs(); writeText(MAP) }
    }

    private fun mapView(view: View): MapView? =
        view as? MapView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    @Test
    fun cameraExtrasMoveTheMapCamera() {
        val activity =
            start(
                launcher()
                    .putExtra("navi_camera_lat", 59.91)
                    .putExtra("navi_camera_lon", 10.75)
                    .putExtra("navi_camera_zoom", 13.0),
            )
        var camera: CameraPosition? = null
        mapView(activity.window.decorView)!!.getMapAsync { camera = it.cameraPosition }
        idle()
        assertEquals(59.91, camera!!.target.latitude, 1e-9)
        assertEquals(10.75, camera!!.target.longitude, 1e-9)
        assertEquals(13.0, camera!!.zoom, 1e-9)
    }

    private fun action(activity: MainActivity, tag: String, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
        (node(activity, tag) ?: throw AssertionError("no $tag in ${nodes(activity).map { it.config.getOrNull(SemanticsProperties.TestTag) }}")).config[action].action!!()
        idle()
    }

    /** Types [name] into the search field for [target], submits it and chooses the first hit. */
    private fun chooseSearched(activity: MainActivity, target: String, name: String) {
        action(activity, "search_target_$target", SemanticsActions.OnClick)
        node(activity, "search_field")!!.config[SemanticsActions.SetText].action!!(AnnotatedString(name))
        idle()
        action(activity, "search_field", SemanticsActions.OnImeAction)
        awaitTag(activity, "search_hit_0")
        assertTrue(text(activity, "search_hit_0").startsWith(name))
        action(activity, "search_hit_0", SemanticsActions.OnClick)
    }

    private fun startOnTheMap(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        ensurePlaceIndexReady("europe/norway", NaviAppData.resolve(app), writeMap(), app)
        return start(launcher())
    }

    @Test
    fun aSearchedPlaceChosenFromTheHitsBecomesToAndPlanShowsTheRoute() {
        val activity = startOnTheMap()
        chooseSearched(activity, "to", "Sørli")
        assertTrue(text(activity, "planner_to"), text(activity, "planner_to").contains("Sørli"))
        assertNull(node(activity, "search_hits"))
        chooseSearched(activity, "from", "Nordby")
        action(activity, "plan_route", SemanticsActions.OnClick)
        awaitTag(activity, "route_distance")
        assertEquals("Distance: 3.3 km", text(activity, "route_distance"))
        assertTrue(NaviMapTestHooks.lastRoutePolyline.isNotBlank())
    }

    @Test
    fun aRouteFromOffTheRoadsOpensTheSnapDialog() {
        val activity = startOnTheMap()
        chooseSearched(activity, "to", "Nordby")
        chooseSearched(activity, "from", "Skogbu")
        action(activity, "plan_route", SemanticsActions.OnClick)
        for (i in 0 until 200) {
            if (ShadowDialog.getLatestDialog()?.isShowing == true) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog?.isShowing == true)
        val root = composeRoot(dialog!!.window!!.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        val tags = all(root).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }
        assertTrue(tags.toString(), "btn_route_to_nearest_road" in tags)
    }

    @Test
    fun debugOnlySearchExtraIsIgnoredInANonDebugBuild() {
        NaviMapTestHooks.setPendingSearchUiQuery(null)
        start(launcher().putExtra("navi_search_ui_q", "Oslo").putExtra("navi_search_ui_submit", true))
        assertNull(NaviMapTestHooks.pendingSearchUiQuery)
    }

    private companion object {
        /** A village on a small square of roads, and a hut off them in the forest. */
        const val MAP = """<?xml version="1.0" encoding="UTF-8"?>
<osm version="0.6">
  <node id="1" lat="60.0000" lon="10.0000"><tag k="name" v="Nordby"/><tag k="place" v="village"/></node>
  <node id="2" lat="60.0000" lon="10.0200"/>
  <node id="3" lat="60.0100" lon="10.0200"/>
  <node id="4" lat="60.0100" lon="10.0000"/>
  <node id="5" lat="60.0100" lon="10.0400"><tag k="name" v="Sørli"/><tag k="place" v="hamlet"/></node>
  <node id="9" lat="60.0300" lon="10.0700"><tag k="name" v="Skogbu"/><tag k="tourism" v="wilderness_hut"/></node>
  <way id="100"><nd ref="1"/><nd ref="2"/><nd ref="3"/><nd ref="4"/><nd ref="1"/><tag k="highway" v="residential"/><tag k="name" v="Ringveien"/></way>
  <way id="101"><nd ref="3"/><nd ref="5"/><tag k="highway" v="tertiary"/></way>
</osm>
"""
    }
}
