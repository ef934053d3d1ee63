/*
 * Lists three coverage levels, FULL, PARTIAL and GAP, plus an empty companion.
 */
package uniffi.navi

enum class FfiCategoryCoverage {
    FULL,

    PARTIAL,

    GAP;

    companion object
}
