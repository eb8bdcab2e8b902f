package app.risk

import com.google.gson.reflect.TypeToken as a

/**
 * Subclassing keeps the generic Map<String, String> type available at runtime.
 */
class StringMapTypeToken : a<Map<String, String>>()
