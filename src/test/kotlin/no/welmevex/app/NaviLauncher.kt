package no.welmevex.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The README's start command: starts the app as Android does, MainActivity with its launcher intent
 * (ACTION_MAIN) and the navi_* launch extras given on the command line, next to stubs/server, runs the
 * main looper, then prints the screen's texts and test tags and writes a PNG of the window. Its name
 * matches none of surefire's test patterns, so only `-Dtest=NaviLauncher` runs it; it asserts nothing.
 *
 * Options (system properties, see the README): navi.extras ("key=value;key=value"), navi.seconds,
 * navi.serve, navi.files, navi.png, navi.debuggable.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NaviLauncher {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val seconds = System.getProperty("navi.seconds")?.toDoubleOrNull() ?: 5.0
        val served = System.getProperty("navi.serve")?.takeIf { it.isNotBlank() }?.let { File(it) }
            ?: Files.createTempDirectory("navi-serve").toFile()
        val server = StubServer(served).start()
        println("== stubs/server ${served.absolutePath} on 127.0.0.1:${server.port}")
        try {
            val app = RuntimeEnvironment.getApplication()
            if (System.getProperty("navi.debuggable").toBoolean()) {
                app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
            }
            // Like files pushed to the device before the start: the app's data root gets a copy.
            System.getProperty("navi.files")?.takeIf { it.isNotBlank() }?.let { File(it).copyRecursively(app.filesDir, true) }
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent(System.getProperty("navi.extras"))).setup()
            run(seconds)
            val decor = controller.get().window.decorView
            println("== screen (text / editable / description / tag)")
            composeRoot(decor)?.let { root -> all(root.semanticsOwner.unmergedRootSemanticsNode).forEach { print(it) } }
            val png = File(System.getProperty("navi.png")?.takeIf { it.isNotBlank() } ?: "target/navi-start.png").absoluteFile
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            png.parentFile?.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== png ${png.path} ${bitmap.width}x${bitmap.height}")
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper for [seconds] in small steps, giving background threads real time between them. */
    private fun run(seconds: Double) {
        repeat((seconds * 10).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    /** ACTION_MAIN with the extras of "key=value;key=value", each typed as MainActivity reads it. */
    private fun intent(extras: String?): Intent {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        extras.orEmpty().split(';').map { it.trim() }.filter { it.contains('=') }.forEach { pair ->
            val key = pair.substringBefore('=').trim()
            val value = pair.substringAfter('=')
            when {
                key in DOUBLES -> intent.putExtra(key, value.trim().toDouble())
                key in INTS -> intent.putExtra(key, value.trim().toInt())
                key in BOOLEANS || key.startsWith("navi_fu49_") -> intent.putExtra(key, value.trim().toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        return intent
    }

    private fun print(node: SemanticsNode) {
        val c = node.config
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }?.let { "text=\"$it\"" },
            c.getOrNull(SemanticsProperties.EditableText)?.let { "editable=\"${it.text}\"" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "description=\"$it\"" },
            c.getOrNull(SemanticsProperties.TestTag)?.let { "tag=$it" },
        )
        if (parts.isNotEmpty()) println("  " + parts.joinToString(" "))
    }

    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private companion object {
        val DOUBLES = setOf("navi_gps_lat", "navi_gps_lon", "navi_sim_scale", "navi_sim_seek_cum_m", "navi_camera_lat", "navi_camera_lon", "navi_camera_zoom")
        val INTS = setOf("navi_index_phase_sleep_ms")
        val BOOLEANS = setOf(
            "navi_keep_splash", "navi_clear_gps", "navi_start_simulate", "navi_open_cat_sheet", "navi_connect_benshi",
            "navi_clear_basemap_test_hooks", "navi_force_online_basemap", "navi_hide_chrome", "navi_datex_refresh", "navi_search_ui_submit",
        )
    }
}
