package app.risk

import K3.a

/**
 * Subclassing keeps the generic Map<String, String> type available at runtime.
 */
class StringMapTypeToken : a<Map<String, String>>()
