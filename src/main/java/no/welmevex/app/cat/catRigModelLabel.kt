package no.welmevex.app.cat

/** The preset name of a hamlib model number, or the bare number for a model with no preset. */
fun catRigModelLabel(model: Int): String =
    catRigModelPresets().firstOrNull { it.model == model }?.name ?: "Hamlib model $model"
