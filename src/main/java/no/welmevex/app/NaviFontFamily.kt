package no.welmevex.app

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

/**
 * The app's one typeface, bundled as `res/font/liberation_sans`, so text looks the same on every
 * device whatever its system font. [naviTypography] and the theme's text style both use it.
 */
val naviFontFamily: FontFamily = FontFamily(Font(R.font.liberation_sans))
