/*
 * Display phases of the approach preview, from hidden through urgency.
 */
package no.welmevex.app

enum class ApproachUiPhase {
    Hidden,

    Appear,

    Urgency,
}
