/*
 * Wraps cancelPlaceNamingOrRegionDeletion as a no-argument callback. Each call passes on the one
 * state holder given to create or the constructor, and that function's result is returned
 * unchanged.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class CancelPlaceNamingOrRegionDeletionLambda(
    @JvmField val namingPlaceOrConfirmDeleteRegion: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return cancelPlaceNamingOrRegionDeletion(namingPlaceOrConfirmDeleteRegion)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): CancelPlaceNamingOrRegionDeletionLambda {
            return CancelPlaceNamingOrRegionDeletionLambda(mutableState)
        }
    }
}
