/*
 * Bundles an AtomicBoolean, an OffRouteCoordinator and four MutableState holders into a
 * no-argument function; each invoke hands all six to one target method and returns its result.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

class `MainActivityKt$$ExternalSyntheticLambda342`(
    @JvmField val `f$0`: AtomicBoolean,
    @JvmField val offRouteCoordinator: OffRouteCoordinator,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>,
    @JvmField val `f$5`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Argument order must match the target's parameter order, and the compiler cannot catch
        // two MutableState fields swapped here because they share one type.
        return `$r8$lambda$fgfpBW7pgbvtVJnKG5GF9ROZhdA`(`f$0`, offRouteCoordinator, `f$2`, `f$3`, `f$4`, `f$5`)
    }

    companion object {
        @JvmStatic
        fun create(
            atomicBoolean: AtomicBoolean,
            offRouteCoordinator: OffRouteCoordinator,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda342` {
            return `MainActivityKt$$ExternalSyntheticLambda342`(atomicBoolean, offRouteCoordinator, mutableState, mutableState2, mutableState3, mutableState4)
        }
    }
}
