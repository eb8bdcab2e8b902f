/*
 * Gson type token for deserializing a JSON object into a String-to-String map.
 */
package app.startup

class StringMapTypeToken : com.google.gson.reflect.TypeToken<Map<String, String>>()
