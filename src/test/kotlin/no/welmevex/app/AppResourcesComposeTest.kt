/*
 * Renders three route-snap dialog texts in a Robolectric activity and reads them back from the
 * Compose semantics tree. composeRoot finds the Compose host in the view hierarchy, texts flattens
 * the tree, and the result is compared in Column order.
 */
package no.welmevex.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's composables show the texts that R's ids name, under the app's theme. */
@RunWith(RobolectricTestRunner::class)
class AppResourcesComposeTest {
    @Test
    fun routeSnapDialogPiecesShowTheirStrings() {
        // setup() takes the activity through create, start and resume, so setContent has a window
        // to attach to.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Column {
                nearestRoadTitleText()
                findingNearestRoadText()
                noNearestRoadText()
            }
        }
        // Composition is scheduled on the main looper, so idling it lets the content compose
        // before the tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The unmerged tree keeps each Text node separate. The !! fails the test outright if no
        // Compose root is found.
        val root = composeRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        assertEquals(listOf("Nearest road", "Finding the nearest road…", "No road found nearby."), texts(root))
    }

    /**
     * Depth-first search: a view that is itself a ViewRootForTest wins, otherwise children are
     * searched in index order and the first hit is returned. A leaf that is not a Compose host
     * gives null.
     */
    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    /**
     * Pre-order traversal: a node's own Text values come before its children's, so sibling texts
     * keep their Column order. Nodes without Text add nothing, because of orEmpty.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
