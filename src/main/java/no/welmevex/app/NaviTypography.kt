/*
 * Starts from a default Typography and returns a copy in which each of the fifteen styles named
 * here is swapped for a copy of itself with only the font family changed. Sizes, weights, line
 * heights and letter spacing stay as the base has them.
 */
package no.welmevex.app

import androidx.compose.material3.Typography

/**
 * Material's default type scale with every style set in [naviFontFamily], so titles, labels and
 * body text all use the bundled typeface rather than the platform default.
 */
fun naviTypography(): Typography {
    // Every call builds a new default Typography and new styles; nothing is cached between calls.
    val base = Typography()
    // copy keeps every style not named below exactly as base has it.
    return base.copy(
        displayLarge = base.displayLarge.copy(fontFamily = naviFontFamily),
        displayMedium = base.displayMedium.copy(fontFamily = naviFontFamily),
        displaySmall = base.displaySmall.copy(fontFamily = naviFontFamily),
        headlineLarge = base.headlineLarge.copy(fontFamily = naviFontFamily),
        headlineMedium = base.headlineMedium.copy(fontFamily = naviFontFamily),
        headlineSmall = base.headlineSmall.copy(fontFamily = naviFontFamily),
        titleLarge = base.titleLarge.copy(fontFamily = naviFontFamily),
        titleMedium = base.titleMedium.copy(fontFamily = naviFontFamily),
        titleSmall = base.titleSmall.copy(fontFamily = naviFontFamily),
        bodyLarge = base.bodyLarge.copy(fontFamily = naviFontFamily),
        bodyMedium = base.bodyMedium.copy(fontFamily = naviFontFamily),
        bodySmall = base.bodySmall.copy(fontFamily = naviFontFamily),
        labelLarge = base.labelLarge.copy(fontFamily = naviFontFamily),
        labelMedium = base.labelMedium.copy(fontFamily = naviFontFamily),
        labelSmall = base.labelSmall.copy(fontFamily = naviFontFamily),
    )
}
