package no.welmevex.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the values at construction and passes them unchanged, in this order, to
 * launchWithResultLauncher on every call; state3 comes after scope.
 */
class MainActivityLambda2(
    val context: Context,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val scope: CoroutineScope,
    val state3: MutableState<*>
) : Function0<Unit> {
    override fun invoke(): Unit = launchWithResultLauncher(context, launcher, state, state1, state2, scope, state3)

    companion object {
        @JvmStatic
        fun create(context: Context, launcher: ManagedActivityResultLauncher<*, *>, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, scope: CoroutineScope, state3: MutableState<*>): MainActivityLambda2 =
            MainActivityLambda2(context, launcher, state, state1, state2, scope, state3)
    }
}
