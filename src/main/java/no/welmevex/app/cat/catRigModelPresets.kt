package no.welmevex.app.cat

/**
 * The hamlib rig models offered as chips on the CAT sheet, by hamlib model number. Model 1 is
 * hamlib's dummy rig and 2 its network rig (a remote `rigctld`), the sheet's default.
 */
fun catRigModelPresets(): List<CatRigModelPreset> =
    listOf(
        CatRigModelPreset(1, "Hamlib Dummy"),
        CatRigModelPreset(2, "NET rigctl"),
        CatRigModelPreset(1020, "Yaesu FT-817"),
        CatRigModelPreset(1035, "Yaesu FT-991"),
        CatRigModelPreset(2014, "Kenwood TS-2000"),
        CatRigModelPreset(3073, "Icom IC-7300"),
        CatRigModelPreset(3085, "Icom IC-705"),
    )
