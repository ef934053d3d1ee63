/*
 * On disposal it removes the pending runnable from the handler. It clears the route test hook only
 * if that hook still holds this effect's own applier.
 */
package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult

class RouteApplierDisposable(
    private val handler: Handler,
    private val runnable: Runnable,
    private val routeApplier: Function1<*, Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        handler.removeCallbacks(runnable)
        if (NaviMapTestHooks.applyRouteHandler === routeApplier) {
            NaviMapTestHooks.applyRouteHandler = null
        }
    }
}
