package no.welmevex.app

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A village on a small square of roads with a speed camera on it, and a hut off them in the forest. */
const val NORDBY_MAP = """<?xml version="1.0" encoding="UTF-8"?>
<osm version="0.6">
  <node id="1" lat="60.0000" lon="10.0000"><tag k="name" v="Nordby"/><tag k="place" v="village"/></node>
  <node id="2" lat="60.0000" lon="10.0200"/>
  <node id="3" lat="60.0100" lon="10.0200"/>
  <node id="4" lat="60.0100" lon="10.0000"/>
  <node id="5" lat="60.0100" lon="10.0400"><tag k="name" v="Sørli"/><tag k="place" v="hamlet"/></node>
  <node id="9" lat="60.0200" lon="10.0500"><tag k="name" v="Skogbu"/><tag k="tourism" v="wilderness_hut"/></node>
  <node id="10" lat="60.0050" lon="10.0000"><tag k="highway" v="speed_camera"/><tag k="maxspeed" v="50"/></node>
  <way id="100"><nd ref="1"/><nd ref="2"/><nd ref="3"/><nd ref="4"/><nd ref="1"/><tag k="highway" v="residential"/><tag k="name" v="Ringveien"/></way>
  <way id="101"><nd ref="3"/><nd ref="5"/><tag k="highway" v="tertiary"/></way>
</osm>
"""

/** Writes [map] (the Nordby map unless given) as the app's region file of europe/norway. */
fun writeNordbyMap(map: String = NORDBY_MAP): File {
    val dataDir = NaviAppData.resolve(RuntimeEnvironment.getApplication())
    return File(dataDir, "packs/europe/norway-latest.osm.pbf").apply { parentFile!!.mkdirs(); writeText(map) }
}

/** Starts MainActivity with [intent] and the Nordby map ([map]) installed and its place index ready. */
fun startOnNordbyMap(intent: Intent = Intent(Intent.ACTION_MAIN), map: String = NORDBY_MAP): ScreenDriver {
    val app = RuntimeEnvironment.getApplication()
    ensurePlaceIndexReady("europe/norway", NaviAppData.resolve(app), writeNordbyMap(map), app)
    return ScreenDriver(intent)
}

/** Types [name] into the search field for [target] ("from", "to", "via"), submits it and chooses the first hit. */
fun ScreenDriver.chooseSearched(target: String, name: String) {
    click("search_target_$target")
    type("search_field", name)
    action("search_field", SemanticsActions.OnImeAction)
    awaitTag("search_hit_0")
    assertTrue(text("search_hit_0").startsWith(name))
    click("search_hit_0")
}

/** A fix at ([lat], [lon]) heading [bearing], 5 m accurate, delivered by the GPS provider, then the screen settles. */
fun ScreenDriver.fix(lat: Double, lon: Double, bearing: Float = 90f) {
    val manager = activity.getSystemService(LocationManager::class.java)
    shadowOf(manager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.bearing = bearing
            speed = 10f
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        },
    )
    repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
