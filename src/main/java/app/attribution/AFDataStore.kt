package app.attribution

import app.storage.AppStores
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The last AppsFlyer conversion data: kept in memory for the attribution uploads and persisted as
 * JSON in the app store.
 */
object AFDataStore {
    const val KEY = "af_conversion_data"

    @Volatile
    var conversionData: Map<String, Any?>? = null

    val json = Gson()
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Writes [json], the serialized form of [data], under [KEY]. */
    suspend fun persist(data: Map<String, Any?>, json: String) {
        AppStores.store.put(KEY, json)
    }
}
