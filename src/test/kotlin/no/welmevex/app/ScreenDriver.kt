package no.welmevex.app

import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** How long a wait may take in real time: on a busy machine the app's worker threads are slow. */
const val AWAIT_MS = 60_000L

/** One turn of the main looper: 250 ms of its clock, and 10 ms of real time for the app's threads. */
fun turnMainLooper() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    Thread.sleep(10)
}

/**
 * Runs [turn] until [done] holds, for at most [AWAIT_MS] of real time, and says whether it held:
 * a wait ends on what the screen waits for, not on a count of turns, and the caller's assertion
 * tells what is missing.
 */
fun awaitUntil(turn: () -> Unit = ::turnMainLooper, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + AWAIT_MS
    while (!done()) {
        if (System.currentTimeMillis() > deadline) return false
        turn()
    }
    return true
}

/**
 * Drives the real MainActivity in tests: starts it with an intent and finds, reads and acts on the
 * screen's Compose nodes by test tag, in the activity's window and in an open dialog's.
 */
class ScreenDriver(intent: Intent = Intent(Intent.ACTION_MAIN)) {
    /**
     * The installed-maps snapshot is process-wide: it is taken afresh from this test's files, so
     * a map an earlier test installed (an old-format graph offers the migration at start) is not
     * seen by this one.
     */
    private val installedMaps = runCatching { InstalledMaps.refresh(RuntimeEnvironment.getApplication()) }

    private val styleBegun = NaviMapTestHooks.styleApplyBegun
    private val styleFailures = styleLoadFailures()

    init {
        closeOpenScreens()
        // The pack dir is kept process-wide as well: an earlier test's would hand the camping plugin
        // and the POI look-ahead that test's maps beside this one's.
        LongTripPackStorage.stopWatching()
    }

    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }
    val activity: MainActivity get() = controller.get()

    init {
        idle()
        // The map's first style apply resolves off the main thread and puts the camera back where
        // it was when it began: it ends within the test that started it, before the test moves
        // the camera, and no later test sees it. A style that fails to load (the online style,
        // with no server) never calls back, and moves nothing.
        awaitUntil {
            val begun = NaviMapTestHooks.styleApplyBegun
            begun != styleBegun && (NaviMapTestHooks.styleApplyCompleted >= begun || styleLoadFailures() > styleFailures)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /**
     * The nodes of the activity's window, then those of the dialog on top when one shows. A dialog's
     * window draws no frame here, so each is laid out first (its lazy lists compose their items then).
     */
    fun nodes(): List<SemanticsNode> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val views = listOfNotNull(activity.window.decorView, dialog?.window?.decorView)
        return views.mapNotNull { composeRoot(it) }.onEach { it.measureAndLayoutForTest() }.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    fun node(tag: String): SemanticsNode? = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun tags(): List<String> = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

    /** The texts shown in the node tagged [tag] and under it. */
    fun text(tag: String): String {
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) + n.children.flatMap { texts(it) }
        return texts(require(tag)).joinToString(" ")
    }

    fun require(tag: String): SemanticsNode = node(tag) ?: throw AssertionError("no $tag in ${tags()}")

    fun action(tag: String, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
        require(tag).config[action].action!!()
        idle()
    }

    fun click(tag: String) = action(tag, SemanticsActions.OnClick)

    fun type(tag: String, text: String) {
        require(tag).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    /**
     * Turns the main looper until [tag] shows [expected], then checks it: what the app's worker
     * threads look up (after a fix, the HUD's altitude, signs and POIs) may come a while later.
     */
    fun awaitShown(tag: String, expected: String) {
        awaitUntil { node(tag)?.let { text(tag) } == expected }
        assertEquals(expected, text(tag))
    }

    /** Turns the main looper until [tag] shows, while the app's worker threads run. */
    fun awaitTag(tag: String): SemanticsNode {
        if (awaitUntil { node(tag) != null }) return node(tag)!!
        throw AssertionError("no $tag in ${tags()}; status: ${node("map_status")?.let { text("map_status") }}")
    }

    companion object {
        private val started = mutableListOf<ActivityController<MainActivity>>()

        /**
         * Ends the screens tests started and left open (a new screen ends them first): their
         * compositions outlive the test and act on the process-wide state with that test's files
         * (the migration's progress loop, the indexing tick that shows the rebuild notice). The
         * main looper runs before and after, so what a panel still had queued (a running plugin's
         * updates) is not left to the next test's looper.
         */
        fun closeOpenScreens() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            started.forEach { runCatching { it.pause().stop().destroy() } }
            started.clear()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            resumeComposeMainDispatcher()
        }

        /**
         * Compose's main dispatcher lives as long as the JVM. A test that ended with a state write the
         * main looper had not run left it waiting for a message Robolectric dropped with that looper,
         * and no composition would run again (MainActivity would show nothing): its dispatch callback
         * runs the waiting tasks and lets it schedule again. A frame it waited for in the same way (the
         * recomposer's next frame) is run as well. Its choreographer lives as long: a frame a worker
         * thread asked for between Robolectric's reset of the choreographers and that of the loopers
         * lost its vsync message, and the choreographer, still marked as scheduled, would draw no
         * frame again. After the idle above no frame is still due, so it is asked for anew.
         */
        private fun resumeComposeMainDispatcher() {
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            val frameScheduled = Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }
            if (frameScheduled.getBoolean(dispatcher.choreographer)) {
                frameScheduled.setBoolean(dispatcher.choreographer, false)
                dispatcher.choreographer.postFrameCallback { }
            }
            val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }
            val scheduled = AndroidUiDispatcher::class.java.getDeclaredField("scheduledTrampolineDispatch").apply { isAccessible = true }
            if (scheduled.getBoolean(dispatcher)) (callback.get(dispatcher) as Runnable).run()
            val frame = AndroidUiDispatcher::class.java.getDeclaredField("scheduledFrameDispatch").apply { isAccessible = true }
            if (frame.getBoolean(dispatcher)) (callback.get(dispatcher) as Choreographer.FrameCallback).doFrame(System.nanoTime())
        }
    }

    private fun styleLoadFailures() = ShadowLog.getLogsForTag("MapLibreStandIn").count { it.msg.startsWith("Failed to load the style") }

    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
