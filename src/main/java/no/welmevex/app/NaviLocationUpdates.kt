package no.welmevex.app

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The screen's location loop: while the screen is shown, GPS fixes go to the handler held in
 * [applyFixRef] on the main thread, except while the route simulator drives or a debug fix holds
 * the position (NaviMapTestHooks.ignoreLiveGpsFixes). Without the location permission no fix
 * comes and the screen works on without one.
 */
@SuppressLint("MissingPermission")
@Composable
fun NaviLocationUpdates(applyFixRef: AtomicReference<(Location) -> Unit>, simulatingRef: AtomicBoolean) {
    val context = LocalContext.current
    DisposableEffect(applyFixRef) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val listener = LocationListener { loc ->
            if (!simulatingRef.get() && !NaviMapTestHooks.ignoreLiveGpsFixes) applyFixRef.get().invoke(loc)
        }
        runCatching {
            manager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, FIX_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        }.onFailure { e -> Log.w("NaviLocation", "no location updates: ${e.message}") }
        onDispose { runCatching { manager?.removeUpdates(listener) } }
    }
}

private const val FIX_INTERVAL_MS = 1_000L
