/*
 * Holds a list, a file, a context and twelve state holders, and acts as a composable content
 * function that renders through mainActivityLambda30. The runtime calls invoke with its Composer
 * and change flags. Those two are appended to the fifteen captured values and handed on. The
 * captured values never change after construction, so every recomposition sees the same list, file
 * and state objects.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import java.io.File

/** Forwards a composable content callback to [mainActivityLambda30]. */
class MainActivityKtLambda30(
    val list: List<Any?>,
    val file: File,
    val context: Context,
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>,
    val fourthState: MutableState<Any?>,
    val fifthState: MutableState<Any?>,
    val sixthState: MutableState<Any?>,
    val seventhState: MutableState<Any?>,
    val eighthState: MutableState<Any?>,
    val ninthState: MutableState<Any?>,
    val tenthState: MutableState<Any?>,
    val eleventhState: MutableState<Any?>,
    val twelfthState: MutableState<Any?>
) : Function2<Composer, Int, Any?> {
    /**
     * The Composer and the changed bitmask are passed through untouched and come last, after the
     * captured values, which keep their declared order. The target relies on them to track
     * recomposition, so swapping or dropping either would break that tracking.
     */
    override fun invoke(composer: Composer, changed: Int): Any? = mainActivityLambda30(
        list,
        file,
        context,
        firstState,
        secondState,
        thirdState,
        fourthState,
        fifthState,
        sixthState,
        seventhState,
        eighthState,
        ninthState,
        tenthState,
        eleventhState,
        twelfthState,
        composer,
        changed
    )

    companion object {
        // JvmStatic exposes create as a plain static method taking all fifteen values in
        // constructor order. Java callers can then build the content function without touching
        // Companion.
        @JvmStatic
        fun create(
            list: List<Any?>,
            file: File,
            context: Context,
            firstState: MutableState<Any?>,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>,
            fourthState: MutableState<Any?>,
            fifthState: MutableState<Any?>,
            sixthState: MutableState<Any?>,
            seventhState: MutableState<Any?>,
            eighthState: MutableState<Any?>,
            ninthState: MutableState<Any?>,
            tenthState: MutableState<Any?>,
            eleventhState: MutableState<Any?>,
            twelfthState: MutableState<Any?>
        ): MainActivityKtLambda30 = MainActivityKtLambda30(
            list,
            file,
            context,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState,
            sixthState,
            seventhState,
            eighthState,
            ninthState,
            tenthState,
            eleventhState,
            twelfthState
        )
    }
}
