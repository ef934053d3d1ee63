/*
 * Renders the map screen inside a plain ComponentActivity under the app's typography and font,
 * turns the main looper, then reads the Compose semantics tree to check test tags and texts.
 * composeRoot finds the Compose host under the decor view, all flattens the unmerged semantics
 * tree, and texts collects every Text value from it. The test clicks the via target through its
 * semantics action and checks that the search hint changes.
 */
package no.welmevex.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The map screen under the app's theme and typeface: map, search field, targets and planner rows. */
@RunWith(RobolectricTestRunner::class)
class NaviMapScreenTest {
    @Test
    fun viaTargetNamesTheNextViaSlotInTheSearchHint() {
        ScreenDriver.closeOpenScreens()
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        activity.setContent {
            MaterialTheme(typography = naviTypography()) {
                CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = naviFontFamily)) {
                    NaviMapScreen(uiRevision = 0)
                }
            }
        }
        // Runs the main looper's pending work so the first composition is in place before the
        // semantics tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! fails the test if no view under the decor view implements ViewRootForTest.
        val owner = composeRoot(activity.window.decorView)!!.semanticsOwner
        val tags = all(owner.unmergedRootSemanticsNode).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }
        assertTrue(tags.containsAll(listOf("map_view", "search_field", "planner_from", "planner_to")))
        assertTrue("Search places" in texts(owner.unmergedRootSemanticsNode))

        // first throws if no node carries the tag; the unmerged tree keeps tags on inner nodes as
        // separate nodes.
        val via = all(owner.unmergedRootSemanticsNode).first { it.config.getOrNull(SemanticsProperties.TestTag) == "search_target_via" }
        // Calls the click lambda directly instead of sending a touch event; the lookup throws if
        // the node has no OnClick action.
        via.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("Search a via point" in texts(owner.unmergedRootSemanticsNode))
        // The screen's composition would outlive the test and act on the next test's state.
        controller.pause().stop().destroy()
    }

    /**
     * Depth-first search that checks the view itself before its children, in index order, and
     * returns null when nothing matches.
     */
    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    /**
     * Pre-order flattening: the node first, then each child's subtree in order.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * A node with several Text entries contributes each of them; nodes without Text contribute
     * nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        all(node).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
}
