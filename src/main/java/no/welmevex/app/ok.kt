/*
 * Installs the given leaves under a label and path, blocking until it returns success.
 */
package no.welmevex.app

import android.content.Context

fun ok(
    context: Context,
    leaves: List<String>,
    label: String,
    path: String,
): Boolean = MwmMapDownloader.installBlocking(context, leaves, label, path)
