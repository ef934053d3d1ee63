/*
 * Wraps one state holder as a one-argument callback that hands it, with the argument cast to
 * Boolean?, to setLocationDiagnosticsOverlayVisible and returns that call's result; create only
 * calls the constructor.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class LocationDiagnosticsOverlaySwitchLambda(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val showLocationDiagnosticsOverlay: MutableState<*>

    init {
        this.showLocationDiagnosticsOverlay = mutableState
    }

    /**
     * Null passes through unchanged, and any non-null argument other than a Boolean throws
     * ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return MainActivityKt.setLocationDiagnosticsOverlayVisible(this.showLocationDiagnosticsOverlay, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): LocationDiagnosticsOverlaySwitchLambda {
            return LocationDiagnosticsOverlaySwitchLambda(mutableState)
        }
    }
}
