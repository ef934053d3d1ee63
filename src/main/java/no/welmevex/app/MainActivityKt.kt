package no.welmevex.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.compose.runtime.MutableState

/**
 * The main screen's own handlers that its lambda classes (MainActivity*Lambda*) call by this name,
 * as `MainActivityKt.x(...)`. Each member is @JvmStatic; the jobs each group serves are named
 * above it.
 */
object MainActivityKt {
    // U34 location permission (MainActivityLambda9): the answer to the screen's request.

    /**
     * Keeps in [hasPermission] whether the app may have a position: fine location [granted], or an
     * approximate one already allowed in [context].
     */
    @JvmStatic
    fun onPermissionResult(context: Context, hasPermission: MutableState<Boolean>, granted: Boolean) {
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        hasPermission.value = granted || coarse
        Log.i("NaviLocation", "location permission fine=$granted coarse=$coarse")
    }
}
