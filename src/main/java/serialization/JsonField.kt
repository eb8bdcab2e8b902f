package serialization

/** Wire name of a JSON field: Gson's own annotation under the name the API classes use. */
typealias JsonField = com.google.gson.annotations.SerializedName
