/*
 * An Int callback that keeps one MutableIntState and passes it, with each new step value, to
 * onUserStepChanged, returning that call's result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableIntState

// Kompilert Compose-lambda (artefakt)
class UserStepChangedLambda(
    private val userStepIntState: MutableIntState,
) : Function1<Int, Any> {
    override fun invoke(it: Int): Any {
        return onUserStepChanged(userStepIntState, it)
    }

    companion object {
        @JvmStatic
        fun create(userStepIntState: MutableIntState): UserStepChangedLambda = UserStepChangedLambda(userStepIntState)
    }
}
