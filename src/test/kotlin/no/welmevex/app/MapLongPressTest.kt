/*
 * Long-presses the map at Sørli's coordinates and follows the sheet that opens. Setting the point
 * as the destination fills the planner's To field. Saving it adds a named place that can be
 * renamed and deleted in the saved places panel.
 */
package no.welmevex.app

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map's long-press sheet and the saved places panel, through MainActivity on the Nordby map. */
@RunWith(RobolectricTestRunner::class)
class MapLongPressTest {
    /** Brings the camera to (lat, lon), holds a finger on the middle of the map and waits for the sheet. */
    private fun ScreenDriver.longPressMapAt(lat: Double, lon: Double) {
        // The camera is centred on the point at zoom 15, so the middle of the map view is that
        // point.
        NaviMapTestHooks.pendingCamera = Triple(lat, lon, 15.0)
        idle()
        val size = require("map_view").size
        val now = SystemClock.uptimeMillis()
        // Only a down event is sent and no up, so the press stays held until the map takes it as a
        // long press.
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, size.width / 2f, size.height / 2f, 0)
        NaviMapTestHooks.mapViewTouch!!(down)
        awaitTag("map_long_press_sheet")
    }

    @Test
    fun aLongPressOnSorliSetAsDestinationBecomesTo() {
        val screen = startOnNordbyMap()
        screen.longPressMapAt(60.01, 10.04)
        // The status line shows that the pressed point was resolved to Sørli by name.
        assertEquals("Marked: Sørli", screen.text("map_status"))
        screen.click("btn_long_press_to")
        assertTrue(screen.text("planner_to"), screen.text("planner_to").contains("Sørli"))
        assertNull(screen.node("map_long_press_sheet"))
    }

    @Test
    fun aPlaceSavedFromTheSheetIsListedRenamedAndDeleted() {
        val screen = startOnNordbyMap()
        screen.longPressMapAt(60.01, 10.04)
        screen.click("btn_long_press_save")
        screen.type("long_press_place_name", "Hytta")
        screen.click("btn_long_press_save_place")
        assertEquals("Hytta", screen.text("saved_place_name_0"))
        // The rename button toggles: the first click opens the field, and the second click after
        // typing saves the new name.
        screen.click("saved_place_rename_0")
        screen.type("saved_place_rename_field", "Sørlihytta")
        screen.click("saved_place_rename_0")
        assertEquals("Sørlihytta", screen.text("saved_place_name_0"))
        screen.click("saved_place_delete_0")
        assertNull(screen.node("saved_place_0"))
        // With the only place deleted, the panel shows its empty state instead of a list.
        screen.require("saved_places_empty")
    }
}
