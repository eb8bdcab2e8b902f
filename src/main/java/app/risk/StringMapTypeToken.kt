/*
 * A TypeToken subclass that keeps Map<String, String> for Gson despite type erasure.
 */
package app.risk

import com.google.gson.reflect.TypeToken

class StringMapTypeToken : TypeToken<Map<String, String>>()
