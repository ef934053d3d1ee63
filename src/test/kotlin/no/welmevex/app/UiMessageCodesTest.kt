/*
 * Checks how UiMessageCodes.resolve turns native progress markers into text from Robolectric's
 * packaged resources, with arguments, suffixes, an unknown marker and a missing argument.
 */
package no.welmevex.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Progress markers from the native core become the app's strings, read from the packaged resources by R's ids. */
@RunWith(RobolectricTestRunner::class)
class UiMessageCodesTest {
    @Test
    fun markersResolveToAppStringsWithArgumentAndSuffix() {
        val res = RuntimeEnvironment.getApplication().resources
        // Text after the first space is kept as a suffix, pipe included, rather than read as an
        // argument.
        assertEquals("Downloading region… x|y", UiMessageCodes.resolve("navi.msg.download_region x|y", res))
        assertEquals("Building routing graph Oslo…", UiMessageCodes.resolve("navi.msg.build_graph|Oslo", res))
        // An unknown marker comes back unchanged.
        assertEquals("navi.msg.no_such_code x", UiMessageCodes.resolve("navi.msg.no_such_code x", res))
        assertEquals("Motorway", UiMessageCodes.resolve("navi.msg.highway_class|Motorway_link", res))
        assertEquals("Road", UiMessageCodes.resolve("navi.msg.highway_class", res))
    }
}
