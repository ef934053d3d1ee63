package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File

/**
 * The File comes first, then four states of one type. Only their order tells the target which is
 * which.
 */
class `MainActivityKt$$ExternalSyntheticLambda339`(
    @JvmField val `f$0`: File,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Passes the fields in declared order. Putting the File elsewhere would not compile, but
        // swapping two states would.
        return renameSavedPlaceToTypedName(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }

    companion object {
        @JvmStatic
        fun create(
            file: File,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda339` {
            return `MainActivityKt$$ExternalSyntheticLambda339`(file, mutableState, mutableState2, mutableState3, mutableState4)
        }
    }
}
