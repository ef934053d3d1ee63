/*
 * Resolves leaf ids for a path through LongTripMwmSupport, which may return null.
 */
package no.welmevex.app

import android.content.Context

fun leaves(context: Context, path: String): List<String>? = LongTripMwmSupport.resolveLeafIds(context, path)
