/*
 * Orders Detected entries by regionId; a null entry or null regionId sorts first.
 */
package no.welmevex.app

import kotlin.comparisons.compareValues

class DetectedRegionIdComparator<T> : Comparator<MwmMigration.Detected> {
    override fun compare(a: MwmMigration.Detected?, b: MwmMigration.Detected?): Int =
        compareValues(a?.regionId, b?.regionId)
}
