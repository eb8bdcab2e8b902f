package app.json

import org.json.JSONArray
import org.json.JSONObject

/** Puts [value] under [key], an explicit JSON null when it is null, so the key is always present. */
fun putNullable(target: JSONObject, key: String, value: Any?): JSONObject =
    target.put(key, value ?: JSONObject.NULL)

/**
 * Nulls become JSONObject.NULL, so every position is kept, e.g. [1, null] stays two items.
 */
fun toJsonArray(values: List<*>): JSONArray = JSONArray().apply { values.forEach { put(it ?: JSONObject.NULL) } }

/**
 * A null value stays as JSON null rather than the key being left out.
 */
fun toJsonObject(values: Map<String, *>): JSONObject =
    JSONObject().apply { values.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }
