/*
 * Captures one String and acts as a two-argument function, handing the string plus both cast
 * arguments to one target method on each call.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer

class `MainActivityKt$$ExternalSyntheticLambda34`(
    @JvmField val `f$0`: String
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Nulls pass both casts; a non-null argument that is not a Composer or an Int throws
        // ClassCastException.
        return `$r8$lambda$6imVALUlPsoZj0ZL1ZKG1DTtTQ8`(`f$0`, obj as Composer?, obj2 as Int?)
    }

    companion object {
        @JvmStatic
        fun create(str: String): `MainActivityKt$$ExternalSyntheticLambda34` {
            return `MainActivityKt$$ExternalSyntheticLambda34`(str)
        }
    }
}
