/*
 * Wraps one state holder as a one-argument callback that hands it, with the argument, to
 * updateGeofabrikPathFromField and returns that call's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class GeofabrikPathEditLambda(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val geofabrikPath: MutableState<*>

    init {
        this.geofabrikPath = mutableState
    }

    /**
     * A null argument passes through as null, while a non-null argument that is not a String
     * throws ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return MainActivityKt.updateGeofabrikPathFromField(this.geofabrikPath, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): GeofabrikPathEditLambda {
            return GeofabrikPathEditLambda(mutableState)
        }
    }
}
