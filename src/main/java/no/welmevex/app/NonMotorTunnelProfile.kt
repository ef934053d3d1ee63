package no.welmevex.app

/** Foot/bike routing profile whose tunnel access depends on per-way `tunnel` / `foot` / `bicycle` tags. */
internal enum class NonMotorTunnelProfile {
    /**
     * Adding a value forces a new branch in nonMotorTunnelAllowed's exhaustive when.
     */
    HIKING,
    BICYCLE,
}
