/*
 * Wraps saveMarkedPlaceUnderTypedName as a no-argument function object; invoke passes the captured
 * mark, directory and states on and returns that call's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Captures a MapMarkPending, a File and seven states. The File sits at dataDir, between the
 * MapMarkPending and the states, and invoke keeps that order.
 */
class SaveMarkedPlaceLambda(
    @JvmField val mark: MapMarkPending,
    @JvmField val dataDir: File,
    @JvmField val placeName: MutableState<*>,
    @JvmField val namingPlace: MutableState<*>,
    @JvmField val mapMarkPending: MutableState<*>,
    @JvmField val savedPlaces: MutableState<*>,
    @JvmField val status: MutableState<*>,
    @JvmField val mapState: MutableState<*>,
    @JvmField val showSavedPlaces: MutableState<*>
) : Function0<Any?> {

    /**
     * The mark is fixed when the object is built. The states are held as holders, so the call sees
     * what they contain when invoke runs, not when the object was made.
     */
    override fun invoke(): Any? {
        return saveMarkedPlaceUnderTypedName(mark, dataDir, placeName, namingPlace, mapMarkPending, savedPlaces, status, mapState, showSavedPlaces)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            file: File,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>,
            mutableState5: MutableState<*>,
            mutableState6: MutableState<*>,
            mutableState7: MutableState<*>
        ): SaveMarkedPlaceLambda {
            // The create parameter named mapMarkPending is the MapMarkPending stored as mark. The
            // field named mapMarkPending is filled from the third state, mutableState3.
            return SaveMarkedPlaceLambda(mapMarkPending, file, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7)
        }
    }
}
