package app.startup

/**
 * Keeps the generic type Map<String, String> available for deserialization.
 */
class StringMapTypeToken : K3.a<Map<String, String>>()
