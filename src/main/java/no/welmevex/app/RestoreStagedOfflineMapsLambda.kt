package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Captures a Context, two states and a MutableIntState once. The object keeps the Context
 * reachable for as long as the object itself lives.
 */
class RestoreStagedOfflineMapsLambda(
    @JvmField val context: Context,
    @JvmField val status: MutableState<*>,
    @JvmField val offlineIntegrity: MutableState<*>,
    @JvmField val styleEpoch: MutableIntState
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Arguments are passed in field order. Swapping status and offlineIntegrity still compiles but hands each
        // state to the wrong parameter.
        return launchStagedOfflineMapsRestore(context, status, offlineIntegrity, styleEpoch)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableIntState: MutableIntState
        ): RestoreStagedOfflineMapsLambda {
            return RestoreStagedOfflineMapsLambda(context, mutableState, mutableState2, mutableIntState)
        }
    }
}
