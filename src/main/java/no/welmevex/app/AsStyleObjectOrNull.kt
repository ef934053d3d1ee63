package no.welmevex.app

/** The value as a JSON object, or null when it is none (or nothing was parsed). */
fun JStyle?.asStyleObjectOrNull(): JStyle.Obj? = this as? JStyle.Obj
