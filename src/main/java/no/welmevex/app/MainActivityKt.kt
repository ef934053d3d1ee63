package no.welmevex.app

/**
 * The main screen's own handlers that its lambda classes (MainActivity*Lambda*) call by this name,
 * as `MainActivityKt.x(...)`. Each member is @JvmStatic; the jobs each group serves are named
 * above it.
 */
object MainActivityKt
