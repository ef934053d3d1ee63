/*
 * Wraps setMarkedPlaceAsStart as a no-argument function object that holds a marked place and ten
 * state holders; invoke hands them on and returns the call's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class SetMarkAsStartLambda(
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

    override fun invoke(): Any? {
        // Passes mark to mapMarkPending strictly in index order. Adding or dropping a state means shifting
        // every later position to match the target's parameters.
        return setMarkedPlaceAsStart(mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending)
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
        ): SetMarkAsStartLambda {
            // The parameter named mapMarkPending is the MapMarkPending stored as mark.
            // mutableState10 is the state stored in the field mapMarkPending, and mutableState to
            // mutableState9 fill searchTarget through query.
            return SetMarkAsStartLambda(mapMarkPending, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10)
        }
    }
}
