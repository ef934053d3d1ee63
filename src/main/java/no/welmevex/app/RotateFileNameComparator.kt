/*
 * Orders files by their name strings using plain string ordering.
 */
package no.welmevex.app

import java.io.File

internal class RotateFileNameComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int {
        return compareValues(first.name, second.name)
    }
}
