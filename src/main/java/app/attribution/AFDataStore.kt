package app.attribution

import app.storage.AppStores
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The last AppsFlyer conversion data: kept in memory for the attribution uploads and persisted as
 * JSON in the app store.
 */
object AFDataStore {
    /**
     * Key under which persist writes the conversion JSON in AppStores.store.
     */
    const val KEY = "af_conversion_data"

    /** Conversion data comes asynchronously; the first launch's reports wait for it here. */
    val conversionFlow = MutableStateFlow<Map<String, Any?>?>(null)

    /**
     * Reads and writes go straight to conversionFlow's value, so setting this also wakes the
     * reports waiting on the flow.
     */
    var conversionData: Map<String, Any?>?
        get() = conversionFlow.value
        set(value) { conversionFlow.value = value }

    val json = Gson()
    /**
     * SupervisorJob keeps one failed launch from cancelling the others in this scope.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Writes [json], the serialized form of [data], under [KEY]. */
    suspend fun persist(data: Map<String, Any?>, json: String) {
        AppStores.store.put(KEY, json)
    }
}
