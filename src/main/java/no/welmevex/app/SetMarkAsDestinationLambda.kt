/*
 * Wraps setMarkedPlaceAsDestination as a no-argument function object that holds one marked place
 * and ten state holders. Invoke hands all eleven on in field order and returns the call's result.
 * SetMarkAsStartLambda and SetMarkAsViaLambda hold the same eleven values in the same order and
 * differ only in the function they call.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class SetMarkAsDestinationLambda(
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
     * Only mark is a plain value. The ten states are passed as holders, so the call works on their
     * contents as they stand at the time of invoke.
     */
    override fun invoke(): Any? {
        return setMarkedPlaceAsDestination(mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending)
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
        ): SetMarkAsDestinationLambda {
            // Arguments map straight onto mark to mapMarkPending. A call that passes states in a different
            // order compiles anyway.
            return SetMarkAsDestinationLambda(mapMarkPending, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10)
        }
    }
}
