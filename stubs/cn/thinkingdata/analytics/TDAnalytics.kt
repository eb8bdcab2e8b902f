/*
 * Stand-in for the ThinkingData analytics SDK (not served by any registry): the calls the app makes,
 * with events kept in memory until flush() writes them to the log.
 */
package cn.thinkingdata.analytics

import android.util.Log
import org.json.JSONObject

object TDAnalytics {
    private val pending = mutableListOf<Pair<String, JSONObject>>()

    @JvmStatic
    fun track(eventName: String, properties: JSONObject) {
        synchronized(pending) { pending += eventName to JSONObject(properties.toString()) }
    }

    @JvmStatic
    fun flush() {
        val events = synchronized(pending) { pending.toList().also { pending.clear() } }
        events.forEach { (name, props) -> Log.i("TDAnalytics", "$name $props") }
    }
}
