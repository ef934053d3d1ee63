/*
 * Stateless singleton with no members, so it can only serve as a distinct marker value or type.
 */
package uniffi.navi

public object UniffiWithHandle
