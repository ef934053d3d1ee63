package no.welmevex.app

import androidx.compose.runtime.Stable

/** A failed CAT programming transmission with its attempt count. */
@Stable
data class CatProgramFailure(
    val seq: Long,
    val callsign: String,
    val freqText: String,
    val attempts: Int,
)
