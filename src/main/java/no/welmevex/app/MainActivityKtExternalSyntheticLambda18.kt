package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda18`(
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*>
    @JvmField
    val `f$1`: MutableState<*>

    init {
        this.`f$0` = mutableState
        this.`f$1` = mutableState2
    }

    override fun invoke(): Any? {
        // Takes no input, so nothing is cast. The result depends only on the two captured states
        // and on the called function.
        return MainActivityKt.`$r8$lambda$_n0rlOV0e0nsDx57aVBGcMO_OYc`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, mutableState2: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda18` {
            return `MainActivityKt$$ExternalSyntheticLambda18`(mutableState, mutableState2)
        }
    }
}
