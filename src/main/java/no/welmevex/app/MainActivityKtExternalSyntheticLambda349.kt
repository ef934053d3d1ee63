/*
 * Captures an Android Context and one MutableState as a one-argument function; each call casts its
 * argument to Int?, so a non-Int value throws, and passes Context, state and value to one target
 * method.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda349`(
    @JvmField val context: Context,
    @JvmField val `f$1`: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return `$r8$lambda$5qfn3FsGqYo5Pki2JG1IcU8l52s`(context, `f$1`, obj as Int?)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda349` {
            return `MainActivityKt$$ExternalSyntheticLambda349`(context, mutableState)
        }
    }
}
