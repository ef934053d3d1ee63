package no.welmevex.app

import androidx.compose.runtime.MutableIntState

/** The guidance step the user moved to (UserStepChangedLambda) becomes [userStepIntState]. */
fun onUserStepChanged(userStepIntState: MutableIntState, step: Int) {
    userStepIntState.intValue = step
}
