/*
 * Wraps holdFakeGpsAtMarkedPlace as a no-argument function object over a marked place and two
 * state holders; invoke passes them on and returns the call's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class SetMarkAsFakeGpsLambda(
    @JvmField val mark: MapMarkPending,
    @JvmField val mapMarkPending: MutableState<*>,
    @JvmField val status: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return holdFakeGpsAtMarkedPlace(mark, mapMarkPending, status)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): SetMarkAsFakeGpsLambda {
            // The MapMarkPending argument becomes mark, and mutableState becomes the
            // mapMarkPending field.
            return SetMarkAsFakeGpsLambda(mapMarkPending, mutableState, mutableState2)
        }
    }
}
