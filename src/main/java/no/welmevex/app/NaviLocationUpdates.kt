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
 * comes and the screen works on without one; updates are requested again when the permission
 * answer comes ([permissionGranted]). Dead reckoning follows every position the screen is handed
 * and goes on from the last one without fixes.
 */
@SuppressLint("MissingPermission")
@Composable
fun NaviLocationUpdates(applyFixRef: AtomicReference<(Location) -> Unit>, simulatingRef: AtomicBoolean, permissionGranted: Boolean) {
    val context = LocalContext.current
    DisposableEffect(applyFixRef, permissionGranted) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // B15: each position the screen is handed (a GPS fix, a debug fix, the simulator's) also
        // goes to dead reckoning, which goes on from the IMU from the last one once they stop; its
        // estimated (or lost) positions take the fixes' way, unless the simulator or a debug fix
        // holds the position.
        val deadReckoning = DeadReckoningController()
        val showFix = applyFixRef.get()
        applyFixRef.set { loc -> deadReckoning.onLocation(loc); showFix(loc) }
        deadReckoning.onOutput = { out ->
            if ((out.estimated || out.positionLost) && !simulatingRef.get() && !NaviMapTestHooks.ignoreLiveGpsFixes) {
                val provider = if (out.positionLost) DeadReckoningController.PROVIDER_LOST else DeadReckoningController.PROVIDER_ESTIMATED
                showFix(
                    Location(provider).apply {
                        latitude = out.lat
                        longitude = out.lon
                        bearing = out.bearingDeg.toFloat()
                        speed = out.speedMps.toFloat()
                        time = System.currentTimeMillis()
                    },
                )
            }
        }
        NaviMapTestHooks.deadReckoningInject = deadReckoning::injectSensorFrame
        NaviMapTestHooks.deadReckoningInjectGps = deadReckoning::injectGpsSample
        NaviMapTestHooks.deadReckoningNotifyLost = deadReckoning::notifyGpsLost
        NaviMapTestHooks.deadReckoningReset = deadReckoning::reset
        NaviMapTestHooks.deadReckoningSuspendHardware = { deadReckoning.suspendHardwareTicks = it }
        val listener = LocationListener { loc ->
            if (!simulatingRef.get() && !NaviMapTestHooks.ignoreLiveGpsFixes) {
                applyFixRef.get().invoke(loc)
            }
        }
        runCatching {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FIX_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        }.onFailure { e -> Log.w("NaviLocation", "no location updates: ${e.message}") }
        deadReckoning.start(context)
        val disposable = DeadReckoningLocationDisposable(this, deadReckoning, manager, listener)
        onDispose { applyFixRef.set(showFix); disposable.dispose() }
    }
}

private const val FIX_INTERVAL_MS = 1_000L
