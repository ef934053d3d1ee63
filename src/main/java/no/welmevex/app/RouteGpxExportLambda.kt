/*
 * Turns a GPX export into a no-argument callback. The captured context, result launcher, three
 * pending export states, scope and map state are handed to launchWithResultLauncher on each call.
 */
package no.welmevex.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the values at construction and passes them unchanged, in this order, to
 * launchWithResultLauncher on every call; mapState comes after scope.
 */
class RouteGpxExportLambda(
    val context: Context,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val pendingGpxExportRouteId: MutableState<*>,
    val pendingGpxExportFileName: MutableState<*>,
    val pendingGpxExportText: MutableState<*>,
    val scope: CoroutineScope,
    val mapState: MutableState<*>
) : Function0<Unit> {
    /**
     * The three pending GPX states share the type MutableState<*>, so a swap among them still
     * compiles but routes each value to the wrong parameter.
     */
    override fun invoke(): Unit = launchWithResultLauncher(context, launcher, pendingGpxExportRouteId, pendingGpxExportFileName, pendingGpxExportText, scope, mapState)

    companion object {
        // @JvmStatic lets Java callers call RouteGpxExportLambda.create directly instead of going
        // through Companion.
        @JvmStatic
        fun create(context: Context, launcher: ManagedActivityResultLauncher<*, *>, pendingGpxExportRouteId: MutableState<*>, pendingGpxExportFileName: MutableState<*>, pendingGpxExportText: MutableState<*>, scope: CoroutineScope, mapState: MutableState<*>): RouteGpxExportLambda =
            RouteGpxExportLambda(context, launcher, pendingGpxExportRouteId, pendingGpxExportFileName, pendingGpxExportText, scope, mapState)
    }
}
