package no.welmevex.app

/**
 * The whole IMU HUD presentation as one immutable value.
 *
 * - [initialized] — the IMU tracking has been set up.
 * - [enabled] — the tracker is running.
 * - [readout] — the latest readout, or null when none is available.
 * - [statusMessage] — a transient message to show, or null.
 * - [failed] — the tracker failed.
 */
data class ImuUiState(
    val initialized: Boolean = false,
    val enabled: Boolean = false,
    val readout: ImuReadout? = null,
    val statusMessage: String? = null,
    val failed: Boolean = false,
)
