/*
 * Captures three Int values and acts as a composable content function that renders them through
 * naviMapScreenLambda669.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer

/** Forwards a composable content callback to [naviMapScreenLambda669]. */
class MainActivityKtLambda308(
    val firstValue: Int,
    val secondValue: Int,
    val thirdValue: Int
) : Function2<Composer, Int, Any?> {
    /**
     * The three Ints are passed first, followed by the Composer and the change bitmask, unchanged.
     */
    override fun invoke(composer: Composer, changed: Int): Any? =
        naviMapScreenLambda669(firstValue, secondValue, thirdValue, composer, changed)

    companion object {
        @JvmStatic
        fun create(firstValue: Int, secondValue: Int, thirdValue: Int): MainActivityKtLambda308 =
            MainActivityKtLambda308(firstValue, secondValue, thirdValue)
    }
}
