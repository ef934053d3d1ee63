/*
 * Has five constants, A through D plus UNKNOWN, and declaration order sets each one's ordinal.
 */
package no.welmevex.app

enum class CampingTier {
    A,
    B,
    C,
    D,
    UNKNOWN,
}
