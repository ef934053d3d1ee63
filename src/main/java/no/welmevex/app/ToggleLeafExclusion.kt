package no.welmevex.app

import android.content.Context

/** Checkbox handler of one migration leaf: checked means included, so a change flips its exclusion. */
class ToggleLeafExclusion(
    private val context: Context,
    private val leaf: MwmMigration.PlanLeaf,
) : (Boolean) -> Unit {
    override fun invoke(included: Boolean) {
        if (included == leaf.excluded) MwmMigration.toggleLeaf(context, leaf.id)
    }
}
