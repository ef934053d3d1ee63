/*
 * A plain Exception subclass whose only state is the message handed to its constructor.
 */
package uniffi.navi

public class InternalException(message: String) : kotlin.Exception(message)
