/*
 * Wraps savePlanetPmtilesUrlFromField on MainActivityKt as a no-argument function object that
 * holds a context and two state holders, and returns that call's result.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class SavePlanetPmtilesUrlLambda(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val context: Context
    @JvmField
    val planetUrl: MutableState<*>
    @JvmField
    val status: MutableState<*>

    /**
     * The constructor parameters are not properties, so the three vals get their one assignment
     * here: mutableState becomes planetUrl and mutableState2 becomes status.
     */
    init {
        this.context = context
        this.planetUrl = mutableState
        this.status = mutableState2
    }

    override fun invoke(): Any? {
        return MainActivityKt.savePlanetPmtilesUrlFromField(this.context, this.planetUrl, this.status)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): SavePlanetPmtilesUrlLambda {
            return SavePlanetPmtilesUrlLambda(context, mutableState, mutableState2)
        }
    }
}
