package no.welmevex.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.core.content.ContextCompat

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

    // Off-route and reroute (guidance, U8): the off-trail dialog's Keep route button.

    /** Keep route: off-route fixes start no reroute until one is on the route again. */
    @JvmStatic
    fun `$r8$lambda$TkF_ea__F9x8mYkOGBQMg5MASdg`(
        offRouteCoordinator: OffRouteCoordinator,
        showHikingReroutePrompt: MutableState<*>,
        status: MutableState<*>,
    ): Any? {
        offRouteCoordinator.suppressUntilOnRoute()
        @Suppress("UNCHECKED_CAST")
        (showHikingReroutePrompt as MutableState<Boolean>).value = false
        @Suppress("UNCHECKED_CAST")
        (status as MutableState<String>).value = "Kept original route"
        return Unit
    }

    /** The Keep route button, composed into [composer] where the dialog places it. */
    @JvmStatic
    fun `$r8$lambda$FZSd7gvcKK7VeXSaE8oTKYW87AQ`(
        offRouteCoordinator: OffRouteCoordinator,
        showHikingReroutePrompt: MutableState<*>,
        status: MutableState<*>,
        composer: Composer?,
        changed: Int?,
    ): Any? {
        val button: @Composable () -> Unit = {
            TextButton(
                onClick = `MainActivityKt$$ExternalSyntheticLambda15`.create(offRouteCoordinator, showHikingReroutePrompt, status)::invoke,
                modifier = Modifier.testTag("off_trail_keep_route"),
                content = `ComposableSingletons$MainActivityKt`.`lambda$1097332221`,
            )
        }
        @Suppress("UNCHECKED_CAST")
        (button as (Composer, Int) -> Unit)(composer!!, changed ?: 0)
        return Unit
    }
}
