/*
 * Wraps setMarkedPlaceAsVia as a no-argument function object over a marked place and ten state
 * holders; invoke passes them on in field order and returns the call's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class SetMarkAsViaLambda(
    @JvmField val mark: MapMarkPending,
    @JvmField val searchTarget: MutableState<*>,
    @JvmField val fromPoint: MutableState<*>,
    @JvmField val fromFollowsGps: MutableState<*>,
    @JvmField val toPoint: MutableState<*>,
    @JvmField val viaPoints: MutableState<*>,
    @JvmField val status: MutableState<*>,
    @JvmField val mapState: MutableState<*>,
    @JvmField val hits: MutableState<*>,
    @JvmField val query: MutableState<*>,
    @JvmField val mapMarkPending: MutableState<*>
) : Function0<Any?> {

    /**
     * The mark is fixed when the object is made. The states are handed on as holders, so the call
     * sees their contents as they are when invoke runs.
     */
    override fun invoke(): Any? {
        return setMarkedPlaceAsVia(mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>,
            mutableState5: MutableState<*>,
            mutableState6: MutableState<*>,
            mutableState7: MutableState<*>,
            mutableState8: MutableState<*>,
            mutableState9: MutableState<*>,
            mutableState10: MutableState<*>
        ): SetMarkAsViaLambda {
            // Pure pass-through to the constructor; mutableState10 ends up in the field
            // mapMarkPending.
            return SetMarkAsViaLambda(mapMarkPending, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10)
        }
    }
}
