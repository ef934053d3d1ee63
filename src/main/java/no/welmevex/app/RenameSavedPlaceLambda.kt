/*
 * Wraps a call to renameSavedPlaceToTypedName as a no-argument function object. It holds the data
 * directory and four state holders, and invoke passes them on in field order and returns whatever
 * that call returns.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File

class RenameSavedPlaceLambda(
    @JvmField val dataDir: File,
    @JvmField val renaming: MutableState<*>,
    @JvmField val newName: MutableState<*>,
    @JvmField val savedPlaces: MutableState<*>,
    @JvmField val status: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return renameSavedPlaceToTypedName(dataDir, renaming, newName, savedPlaces, status)
    }

    companion object {
        @JvmStatic
        fun create(
            file: File,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>
        ): RenameSavedPlaceLambda {
            // Straight pass-through: mutableState to mutableState4 become renaming, newName,
            // savedPlaces and status, in that order.
            return RenameSavedPlaceLambda(file, mutableState, mutableState2, mutableState3, mutableState4)
        }
    }
}
