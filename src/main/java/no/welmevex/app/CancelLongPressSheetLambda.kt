/*
 * Wraps dropPendingMapMark as a no-argument callback. Each call passes it the mapMarkPending state
 * captured at construction and returns its result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class CancelLongPressSheetLambda(
    @JvmField val mapMarkPending: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return dropPendingMapMark(mapMarkPending)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): CancelLongPressSheetLambda {
            return CancelLongPressSheetLambda(mutableState)
        }
    }
}
