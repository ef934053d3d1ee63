/*
 * Enumerates three step outcomes: keep trying, advance to the next round, or finish.
 */
package no.welmevex.app

enum class TunnelRoundStep { KEEP_TRYING, ADVANCE_ROUND, FINISH }
