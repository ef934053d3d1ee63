/*
 * Packages a box layout scope, several state holders, a file, a context and a Double state holder
 * as a no-argument function that calls mainActivityLambda306. The BoxScope is captured from the
 * enclosing Box content, which lets the target use box-only modifiers, even though it runs later
 * as a callback.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import java.io.File

/** Forwards a no-argument callback to [mainActivityLambda306]. */
class MainActivityKtLambda306(
    val scope: BoxScope,
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>,
    val fourthState: MutableState<Any?>,
    val file: File,
    val context: Context,
    val fifthState: MutableState<Any?>,
    val sixthState: MutableState<Any?>,
    val doubleState: MutableDoubleState
) : Function0<Any?> {
    /**
     * The scope goes first and doubleState goes last, matching the declared order. The file and
     * context sit between the fourth and fifth state holders.
     */
    override fun invoke(): Any? = mainActivityLambda306(
        scope,
        firstState,
        secondState,
        thirdState,
        fourthState,
        file,
        context,
        fifthState,
        sixthState,
        doubleState
    )

    companion object {
        // Static factory for Java callers. It takes the same ten values as the constructor, in the
        // same order, and does nothing beyond constructing the instance.
        @JvmStatic
        fun create(
            scope: BoxScope,
            firstState: MutableState<Any?>,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>,
            fourthState: MutableState<Any?>,
            file: File,
            context: Context,
            fifthState: MutableState<Any?>,
            sixthState: MutableState<Any?>,
            doubleState: MutableDoubleState
        ): MainActivityKtLambda306 = MainActivityKtLambda306(
            scope,
            firstState,
            secondState,
            thirdState,
            fourthState,
            file,
            context,
            fifthState,
            sixthState,
            doubleState
        )
    }
}
