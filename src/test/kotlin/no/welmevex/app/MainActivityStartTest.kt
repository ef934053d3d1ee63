package no.welmevex.app

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as Android starts it: MainActivity with its launcher intent. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun launcherStartShowsTheMapScreenAfterTheSplash() {
        val tags = ScreenDriver(Intent(Intent.ACTION_MAIN)).tags()
        assertTrue(tags.toString(), tags.containsAll(listOf("navi_map_screen", "map_view", "search_field")))
    }
}
