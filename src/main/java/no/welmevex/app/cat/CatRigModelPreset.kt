package no.welmevex.app.cat

/** Hamlib `rigctld` rig model preset. */
data class CatRigModelPreset(
    val model: Int,
    val name: String,
)
